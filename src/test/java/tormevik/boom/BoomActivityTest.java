/*
 * Drives BoomActivity under Robolectric the way a user would. Each test launches it from the
 * package's launch intent, clicks views found by their visible text, picks menu items or presses
 * back, and idles the main looper after each action so posted work has run before the asserts.
 * Options are seeded before a launch and read back afterwards through LeerEscribir in
 * boom_opciones.properties under the app's files directory. Chance is pinned by replacing the
 * activity's aleatorio field, and the end of a clip is simulated by calling the VideoView's
 * completion listener by hand.
 */
package tormevik.boom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BoomActivityTest {

	/**
	 * The last launched activity. Every helper goes through controller.get(), so after a second
	 * lanzar() in one test the helpers act on the new instance.
	 */
	ActivityController<BoomActivity> controller;

	@Before
	public void reproductor() {
		// Runs before each test and reports every media source as a 1000 ms clip with no
		// preparation delay, which gives the activity's MediaPlayers, such as mpSonido, something
		// to prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	BoomActivity lanzar() {
		Intent launcher = getApplication().getPackageManager().getLaunchIntentForPackage("tormevik.boom");
		// setup() takes the activity through create, start, resume and visible, so its launch
		// work, such as reading the stored options, is done on return.
		controller = Robolectric.buildActivity(BoomActivity.class, launcher).setup();
		return controller.get();
	}

	/** Clicks the control of the shown screen that carries this text, as a user does. */
	void pulsar(int texto) {
		ArrayList<View> vistas = new ArrayList<View>();
		// findViewsWithText ignores case and also matches where the text is only part of a view's
		// text, so the first match is taken; if no view shows the text, get(0) throws and the test
		// fails there.
		controller.get().getWindow().getDecorView().findViewsWithText(vistas, controller.get().getString(texto), View.FIND_VIEWS_WITH_TEXT);
		vistas.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void menu(int item) {
		shadowOf(controller.get()).clickMenuItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void atras() {
		controller.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Dialog abrir(int texto) {
		pulsar(texto);
		// Returns the newest dialog shown, so the click must open one; otherwise a dialog from
		// earlier comes back.
		return ShadowDialog.getLatestDialog();
	}

	int imagen(int boton) {
		// getCreatedFromResId gives the drawable resource the image was loaded from, so a toggle's
		// state is read by comparing it with R.drawable ids.
		return shadowOf(((ImageButton) controller.get().findViewById(boton)).getDrawable()).getCreatedFromResId();
	}

	String leer(String clave) {
		// Gives null when the key was never written.
		return LeerEscribir.readProp(fichero("boom_opciones.properties"), clave, null);
	}

	void aceptar(AlertDialog dialogo) {
		pulsar(dialogo, DialogInterface.BUTTON_POSITIVE);
	}

	void pulsar(AlertDialog dialogo, int boton) {
		dialogo.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String frase() {
		return ((TextView) controller.get().findViewById(R.id.boomTextView)).getText().toString();
	}

	ShadowVideoView video() {
		return shadowOf((VideoView) controller.get().findViewById(R.id.boomVideoView));
	}

	void guardar(String clave, String valor) {
		// Rewrites the options file and keeps its other keys; it is called before lanzar so the
		// activity starts with the value.
		LeerEscribir.writeProp(fichero("boom_opciones.properties"), clave, valor, false);
	}

	File fichero(String nombre) {
		return new File(getApplication().getFilesDir(), nombre);
	}

	@Test
	public void arrancaEnLaPantallaDeInicioConLasFrasesLimpias() {
		// A whitespace-only line and an empty line sit between two phrases; after launch only the
		// two phrases are left, in their order.
		LeerEscribir.writeLines(fichero("boomFrases.properties"), new String[] {"Ríos", " ", "", "Colores"}, false);

		BoomActivity a = lanzar();

		assertNotNull(a.findViewById(R.id.layoutPreEmpezar));
		assertEquals("Boom", a.getTitle().toString());
		assertEquals(a.getString(R.string.boom_info), ((TextView) a.findViewById(R.id.helpTextView)).getText().toString());
		assertArrayEquals(new String[] {"Ríos", "Colores"}, LeerEscribir.readLines(fichero("boomFrases.properties")));
	}

	@Test
	public void unaRondaSinRepetirFrasesHastaAcabarlas() {
		guardar("sonido", "true");
		BoomActivity a = lanzar();
		pulsar(R.string.empezar);

		assertNotNull(a.findViewById(R.id.layoutJuego));
		// The clip is set by a URI ending in the raw resource id, hence the endsWith check against
		// R.raw ids.
		assertTrue(video().getVideoURIString().endsWith("/" + R.raw.boom_0));
		assertTrue(a.mpSonido.isPlaying());

		HashSet<String> vistas = new HashSet<String>();
		vistas.add(frase());
		// Starts at 1 because one phrase is already shown: with n phrases, n-1 presses show the
		// rest, and a set equal to boomAL proves none came twice.
		for (int i = 1; i < a.boomAL.size(); i++) {
			pulsar(R.string.siguiente);
			vistas.add(frase());
		}
		assertEquals(new HashSet<String>(a.boomAL), vistas);
		assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());

		// One press past the last phrase starts a new round: the phrase is again one from the list
		// and currentIndex is back at 1.
		pulsar(R.string.siguiente);
		assertTrue(vistas.contains(frase()));
		assertEquals(1, a.currentIndex);
	}

	@Test
	public void laMechaExplotaYElDialogoEmpiezaOtraRonda() {
		guardar("sonido", "true");
		guardar("vibracion", "true");
		BoomActivity a = lanzar();
		pulsar(R.string.empezar);
		// Every nextInt now returns 21, one above the bound in the comment below, so this round
		// ends without the change of direction being announced.
		a.aleatorio = new Random() {
			public int nextInt(int limite) {
				return 21;
			}
		};

		String primera = frase();
		video().getOnCompletionListener().onCompletion(null);
		assertTrue(video().getVideoURIString().endsWith("/" + R.raw.boom_0_e));
		// Idles before checking the explosion's sound and 500 ms vibration, both enabled by the
		// options saved above.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.mpSonido.isPlaying());
		assertEquals(500, shadowOf(a.vibrator).getMilliseconds());

		// The second completion is the explosion clip ending; it brings the result dialog, and
		// accepting that moves to another phrase and back to the fuse clip.
		video().getOnCompletionListener().onCompletion(null);
		assertEquals(a.getString(R.string.boom_result), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		aceptar(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(primera.equals(frase()));
		assertTrue(video().getVideoURIString().endsWith("/" + R.raw.boom_0));

		// nextInt(100) <= 20: the next round changes direction, said in a second dialog.
		a.aleatorio = new Random() {
			public int nextInt(int limite) {
				return 20;
			}
		};
		// With 20 the round still ends in the result dialog, but accepting it keeps the phrase and
		// shows the direction message; only accepting that second dialog moves on.
		String segunda = frase();
		video().getOnCompletionListener().onCompletion(null);
		video().getOnCompletionListener().onCompletion(null);
		aceptar(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(segunda, frase());
		assertEquals(a.getString(R.string.boom_siguiente_ronda_aleatoria), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		aceptar(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(segunda.equals(frase()));
	}

	@Test
	public void losAjustesDeSonidoYVibracionSeGuardan() {
		lanzar();
		menu(R.id.settingsMenu);
		assertEquals(R.drawable.sound_no, imagen(R.id.sonidoImageButton));

		controller.get().findViewById(R.id.sonidoImageButton).performClick();
		controller.get().findViewById(R.id.vibracionImageButton).performClick();
		assertEquals(R.drawable.sound, imagen(R.id.sonidoImageButton));
		assertEquals(R.drawable.vibracion, imagen(R.id.vibracionImageButton));
		// Each click swaps the icon and writes the option at once, with no save step.
		assertEquals("true", leer("sonido"));

		controller.get().findViewById(R.id.vibracionImageButton).performClick();
		assertEquals(R.drawable.vibracion_no, imagen(R.id.vibracionImageButton));

		lanzar();
		menu(R.id.settingsMenu);
		assertEquals(R.drawable.sound, imagen(R.id.sonidoImageButton));
		assertEquals(R.drawable.vibracion_no, imagen(R.id.vibracionImageButton));
	}

	@Test
	public void laDuracionDeLaMechaSeEligeYSeUsaEnLaRondaSiguiente() {
		lanzar();
		menu(R.id.settingsMenu);
		Dialog dialogo = abrir(R.string.boom_duracion_mecha);
		assertEquals(controller.get().getString(R.string.boom_duracion_mecha), shadowOf(dialogo).getTitle());
		// vel0 is checked while no velocidad is stored.
		assertTrue(((RadioButton) dialogo.findViewById(R.id.vel0)).isChecked());

		dialogo.findViewById(R.id.vel1).performClick();
		assertFalse(dialogo.isShowing());
		assertEquals("1", leer("velocidad"));
		assertTrue(((RadioButton) abrir(R.string.boom_duracion_mecha).findViewById(R.id.vel1)).isChecked());

		atras();
		pulsar(R.string.empezar);
		float[] velocidad = {1};
		// The prepared callback gets a MediaPlayer that records the speed it is given and whose
		// start() does nothing, which shows that vel1 plays the fuse at 0.2 of normal speed.
		video().getOnPreparedListener().onPrepared(new MediaPlayer() {
			public PlaybackParams getPlaybackParams() {
				return new PlaybackParams();
			}

			public void setPlaybackParams(PlaybackParams params) {
				velocidad[0] = params.getSpeed();
			}

			public void start() {
			}
		});
		assertEquals(.2f, velocidad[0], 0);

		// Before Android M the slowed fuse is a clip of its own, and it still explodes.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		// SDK_INT 22 is below Android M (23), where PlaybackParams first appears; the next round
		// then loads boom_0_35 instead of slowing the normal clip.
		try {
			pulsar(R.string.siguiente);
			assertTrue(video().getVideoURIString().endsWith("/" + R.raw.boom_0_35));
			video().getOnCompletionListener().onCompletion(null);
			assertTrue(video().getVideoURIString().endsWith("/" + R.raw.boom_0_e));
		}
		finally {
			// setStaticField changes the field for the whole JVM, not just this test, so it is set
			// back to 35 even when an assert fails.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}

	@Test
	public void laSkinCambiaLosClipsYSeGuarda() {
		lanzar();
		menu(R.id.settingsMenu);
		Dialog dialogo = abrir(R.string.boom_skins);
		assertTrue(((RadioButton) dialogo.findViewById(R.id.skin0)).isChecked());

		dialogo.findViewById(R.id.skin2).performClick();
		// Choosing a skin updates the activity's clip fields at once, before any new round, and
		// stores the skin's number.
		assertEquals(R.raw.boom_2, controller.get().video);
		assertEquals(R.raw.boom_2_e_s, controller.get().sonido_e);
		assertEquals("2", leer("skin_id"));

		lanzar();
		pulsar(R.string.empezar);
		assertTrue(video().getVideoURIString().endsWith("/" + R.raw.boom_2));
		menu(R.id.settingsMenu);
		assertTrue(((RadioButton) abrir(R.string.boom_skins).findViewById(R.id.skin2)).isChecked());
	}

	/** Types into the add or edit dialog that is shown and confirms it. */
	void escribir(String texto) {
		// Takes the newest dialog, which must be the add or edit dialog the caller just opened.
		Dialog dialogo = ShadowDialog.getLatestDialog();
		((EditText) dialogo.findViewById(R.id.elementoEditText)).setText(texto);
		dialogo.findViewById(R.id.editarButton).performClick();
	}

	void eliminar(ListView lista, int posicion) {
		// Clicking a row opens its edit dialog, which, unlike the add dialog, has the delete
		// button.
		lista.performItemClick(null, posicion, posicion);
		ShadowDialog.getLatestDialog().findViewById(R.id.eliminarButton).performClick();
	}

	@Test
	public void lasFrasesPersonalizadasSeEditanYSoloOkLasGuarda() {
		File frases = fichero("boomFrases.properties");
		LeerEscribir.writeLines(frases, new String[] {"Ríos"}, false);
		lanzar();
		menu(R.id.settingsMenu);
		Dialog dialogo = abrir(R.string.boom_frases_personalizadas);
		ListView lista = dialogo.findViewById(R.id.elementosListView);
		assertEquals("Ríos", lista.getAdapter().getItem(0));

		// Trace: [Ríos] plus Colores, then row 0 edited to Mares, gives [Mares, Colores]; the
		// blank add and the edit to empty are refused, so the count stays 2; deleting row 1 leaves
		// [Mares].
		dialogo.findViewById(R.id.anyadirElementoButton).performClick();
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.eliminarButton));
		escribir("Colores");
		lista.performItemClick(null, 0, 0);
		escribir("Mares");
		dialogo.findViewById(R.id.anyadirElementoButton).performClick();
		escribir("  ");
		lista.performItemClick(null, 1, 1);
		escribir("");
		assertEquals(2, lista.getAdapter().getCount());
		eliminar(lista, 1);
		assertEquals(1, lista.getAdapter().getCount());
		// Only OK writes the list to the file; the cancel below throws a deletion away, and the
		// relaunch still loads Mares into boomAL.
		dialogo.findViewById(R.id.okButton).performClick();
		assertArrayEquals(new String[] {"Mares"}, LeerEscribir.readLines(frases));

		dialogo = abrir(R.string.boom_frases_personalizadas);
		eliminar((ListView) dialogo.findViewById(R.id.elementosListView), 0);
		dialogo.findViewById(R.id.cancelarButton).performClick();
		assertArrayEquals(new String[] {"Mares"}, LeerEscribir.readLines(frases));
		assertTrue(lanzar().boomAL.contains("Mares"));

		menu(R.id.settingsMenu);
		dialogo = abrir(R.string.boom_frases_personalizadas);
		eliminar((ListView) dialogo.findViewById(R.id.elementosListView), 0);
		// OK with an empty list deletes the file instead of writing it empty.
		dialogo.findViewById(R.id.okButton).performClick();
		assertFalse(frases.exists());
	}

	@Test
	public void atrasVuelveAlInicioYDesdeElInicioCierra() {
		lanzar();
		pulsar(R.string.empezar);
		atras();
		assertNotNull(controller.get().findViewById(R.id.layoutPreEmpezar));

		menu(R.id.settingsMenu);
		// android.R.id.home is the up item; from settings it returns to the start screen just as
		// back does.
		menu(android.R.id.home);
		assertNotNull(controller.get().findViewById(R.id.layoutPreEmpezar));

		atras();
		assertTrue(controller.get().isFinishing());
	}

	AlertDialog valorar() {
		// Nineteen stored launches make this one the twentieth, the launch that shows the rating
		// dialog.
		guardar("veces_iniciada", "19");
		lanzar();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void elLanzamientoVeintePideValorar() {
		pulsar(valorar(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=tormevik.boom", shadowOf(getApplication()).getNextStartedActivity().getDataString());

		// With no app for the market scheme the store's web page opens.
		shadowOf(getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tormevik.boom"));
		// checkActivities(true) makes startActivity throw when nothing resolves an intent; only
		// the web intent gets a resolver, so the market attempt fails and the app falls back to
		// the web page.
		shadowOf(getApplication().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		pulsar(valorar(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(web.getData(), shadowOf(getApplication()).getNextStartedActivity().getData());

		// Neutral sets the stored count back to 0, while negative leaves it at 20, the count this
		// launch reached.
		pulsar(valorar(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("0", leer("veces_iniciada"));
		pulsar(valorar(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("20", leer("veces_iniciada"));
	}

	@Test
	public void elMenuAbreAcercaDePrivacidadYCompartir() {
		BoomActivity a = lanzar();
		menu(R.id.acercaDeMenu);
		assertEquals(a.getString(R.string.boom_acerca_de), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		menu(R.id.politicaPrivacidadMenu);
		assertEquals("https://policy.example/politica-privacidad-boom", shadowOf(getApplication()).getNextStartedActivity().getDataString());

		menu(R.id.compartirMenu);
		// getNextStartedActivity hands back started intents in order, so each item's intent is
		// read right after its click; sharing wraps the send intent in a chooser.
		Intent selector = shadowOf(getApplication()).getNextStartedActivity();
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=tormevik.boom", envio.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(a.getString(R.string.boom_compartir), envio.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
