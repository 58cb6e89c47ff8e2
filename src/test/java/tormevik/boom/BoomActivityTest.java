package tormevik.boom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BoomActivityTest {

	ActivityController<BoomActivity> controller;

	@Before
	public void reproductor() {
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	BoomActivity lanzar() {
		Intent launcher = getApplication().getPackageManager().getLaunchIntentForPackage("tormevik.boom");
		controller = Robolectric.buildActivity(BoomActivity.class, launcher).setup();
		return controller.get();
	}

	/** Clicks the control of the shown screen that carries this text, as a user does. */
	void pulsar(int texto) {
		ArrayList<View> vistas = new ArrayList<View>();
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
		return ShadowDialog.getLatestDialog();
	}

	int imagen(int boton) {
		return shadowOf(((ImageButton) controller.get().findViewById(boton)).getDrawable()).getCreatedFromResId();
	}

	String leer(String clave) {
		return LeerEscribir.readProp(fichero("boom_opciones.properties"), clave, null);
	}

	void aceptar(AlertDialog dialogo) {
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String frase() {
		return ((TextView) controller.get().findViewById(R.id.boomTextView)).getText().toString();
	}

	ShadowVideoView video() {
		return shadowOf((android.widget.VideoView) controller.get().findViewById(R.id.boomVideoView));
	}

	void guardar(String clave, String valor) {
		LeerEscribir.writeProp(fichero("boom_opciones.properties"), clave, valor, false);
	}

	File fichero(String nombre) {
		return new File(getApplication().getFilesDir(), nombre);
	}

	@Test
	public void arrancaEnLaPantallaDeInicioConLasFrasesLimpias() {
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
		assertTrue(video().getVideoURIString().endsWith("/" + R.raw.boom_0));
		shadowOf(a.mpSonido).invokePreparedListener();
		assertTrue(a.mpSonido.isPlaying());

		HashSet<String> vistas = new HashSet<String>();
		vistas.add(frase());
		for (int i = 1; i < a.boomAL.size(); i++) {
			pulsar(R.string.siguiente);
			vistas.add(frase());
		}
		assertEquals(new HashSet<String>(a.boomAL), vistas);
		assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());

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
		a.aleatorio = new Random() {
			public int nextInt(int limite) {
				return 21;
			}
		};

		String primera = frase();
		video().getOnCompletionListener().onCompletion(null);
		assertTrue(video().getVideoURIString().endsWith("/" + R.raw.boom_0_e));
		shadowOf(a.mpSonido).invokePreparedListener();
		assertTrue(a.mpSonido.isPlaying());
		assertEquals(500, shadowOf(a.vibrator).getMilliseconds());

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
		assertTrue(((RadioButton) dialogo.findViewById(R.id.vel0)).isChecked());

		dialogo.findViewById(R.id.vel1).performClick();
		assertFalse(dialogo.isShowing());
		assertEquals("1", leer("velocidad"));
		assertTrue(((RadioButton) abrir(R.string.boom_duracion_mecha).findViewById(R.id.vel1)).isChecked());

		atras();
		pulsar(R.string.empezar);
		float[] velocidad = {1};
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
	}

	@Test
	public void laSkinCambiaLosClipsYSeGuarda() {
		lanzar();
		menu(R.id.settingsMenu);
		Dialog dialogo = abrir(R.string.boom_skins);
		assertTrue(((RadioButton) dialogo.findViewById(R.id.skin0)).isChecked());

		dialogo.findViewById(R.id.skin2).performClick();
		assertEquals(R.raw.boom_2, controller.get().video);
		assertEquals(R.raw.boom_2_e_s, controller.get().sonido_e);
		assertEquals("2", leer("skin_id"));

		lanzar();
		pulsar(R.string.empezar);
		assertTrue(video().getVideoURIString().endsWith("/" + R.raw.boom_2));
		menu(R.id.settingsMenu);
		assertTrue(((RadioButton) abrir(R.string.boom_skins).findViewById(R.id.skin2)).isChecked());
	}
}
