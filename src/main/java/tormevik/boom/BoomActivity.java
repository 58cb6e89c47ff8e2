/*
 * Runs a party game in which a shuffled list of built-in and user-added phrases is shown one at a
 * time while a fuse clip and its sound play. When the fuse clip ends, an explosion clip, its sound
 * and an optional vibration follow, and a dialog then closes the round. One activity swaps between
 * three layouts with setContentView: a start screen, a settings screen reached by recreating with
 * the modoOpciones extra, and the game screen opened by the start button. Sound, vibration, fuse
 * speed, skin and a launch counter persist in boomConf through LeerEscribir, and custom phrases
 * persist in boomFrases after being edited through a working list and adapter. Fields set in
 * onCreate and in the settings dialogs are read by ponerElementoAleatorio and the completion
 * listener, so a new skin or speed takes effect from the next round.
 */
package tormevik.boom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

/**
 * Keeps the game state in fields that are shared by the lifecycle callbacks, the click handlers
 * that take a View, and the anonymous listeners created inside them.
 */
public class BoomActivity extends AppCompatActivity {

	/**
	 * Phrases for the game, used in order from currentIndex and reshuffled once every phrase has
	 * been shown.
	 */
	ArrayList<String> boomAL;
	int currentIndex;
	Random aleatorio;
	File boomConf, boomFrases;
	Vibrator vibrator;
	ArrayList<String> personalizadosAl;
	ArrayAdapter<String> personalizadosAA;
	MediaPlayer mpSonido;
	boolean sonidoActivado;
	boolean vibracion;
	/**
	 * Fuse speed choice of 0, 1 or 2, where 0 plays at normal speed; read from boomConf and
	 * changed by the speed dialog.
	 */
	int velocidad;
	VideoView videoView;
	/**
	 * Together with video_e, sonido and sonido_e, holds the raw resource ids of the current skin's
	 * fuse clip, explosion clip and their two sounds.
	 */
	int video;
	int video_e;
	int sonido;
	int sonido_e;
	/**
	 * Resource id of the clip last given to videoView; onCompletion compares it with video and
	 * video_e to choose the next step.
	 */
	int cvideo;
	/**
	 * Percentage threshold checked with <=, so the values 0 to 20 of nextInt(100) match, which is
	 * 21 chances in 100.
	 */
	int probabilidadCambioDeSentido = 20;
	boolean externoInstalado = false;
	final String APP_EXTERNA = "tormevik.boom";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		setContentView(R.layout.pre_empezar);

		findViewById(R.id.layoutPreEmpezar).setBackgroundColor(getResources().getColor(R.color.boom));

		((TextView) findViewById(R.id.helpTextView)).setText(R.string.boom_info);

		this.setTitle(R.string.boom);

		boomConf = new File(this.getFilesDir(), "boom_opciones.properties");
		boomFrases = new File(this.getFilesDir(), "boomFrases.properties");

		boomAL = new ArrayList<String>();
		currentIndex = 0;
		cvideo = 0;

		aleatorio = new Random();

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		personalizadosAl = new ArrayList<String>();
		personalizadosAA = new ArrayAdapter<String>(this, R.layout.adapter_b);

		// Missing keys fall back to the defaults given here: sound off, vibration off, speed 0 and
		// skin 0.
		sonidoActivado = Boolean.parseBoolean(LeerEscribir.readProp(boomConf, "sonido", "false"));
		vibracion = Boolean.parseBoolean(LeerEscribir.readProp(boomConf, "vibracion", "false"));
		velocidad = Integer.parseInt(LeerEscribir.readProp(boomConf, "velocidad", "0"));
		int skinId = Integer.parseInt(LeerEscribir.readProp(boomConf, "skin_id", "0"));

		// Any skin id other than 1 or 2 maps to the skin 0 resources.
		switch (skinId) {
			case 0:
				video = R.raw.boom_0;
				video_e = R.raw.boom_0_e;
				sonido = R.raw.boom_0_s;
				sonido_e = R.raw.boom_0_e_s;
				break;
			case 1:
				video = R.raw.boom_1;
				video_e = R.raw.boom_1_e;
				sonido = R.raw.boom_1_s;
				sonido_e = R.raw.boom_1_e_s;
				break;
			case 2:
				video = R.raw.boom_2;
				video_e = R.raw.boom_2_e;
				sonido = R.raw.boom_2_s;
				sonido_e = R.raw.boom_2_e_s;
				break;
			default:
				video = R.raw.boom_0;
				video_e = R.raw.boom_0_e;
				sonido = R.raw.boom_0_s;
				sonido_e = R.raw.boom_0_e_s;
				break;
		}

		Compatibilidad.renovarFrases(this.getFilesDir());

		// Built-in phrases and saved custom phrases are merged and shuffled once, and currentIndex
		// starts at 0.
		boomAL.addAll(Arrays.asList(getResources().getStringArray(R.array.boom_elementos)));
		if (boomFrases.exists() && !LeerEscribir.isEmpty(boomFrases)) {
			boomAL.addAll(Arrays.asList(LeerEscribir.readLines(boomFrases)));
		}

		Collections.shuffle(boomAL);

		if (this.getIntent().getBooleanExtra("modoOpciones", false)) {

			// Clearing the extra makes a later recreate(), such as the one the back button
			// triggers, open the start screen instead of settings again.
			this.getIntent().putExtra("modoOpciones", false);

			setContentView(R.layout.boom_settings);

			// The settings icons show the saved sound and vibration state.
			if (sonidoActivado) {
				((ImageButton) findViewById(R.id.sonidoImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.sound));
			}
			else {
				((ImageButton) findViewById(R.id.sonidoImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.sound_no));
			}

			if (vibracion) {
				((ImageButton) findViewById(R.id.vibracionImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.vibracion));
			}
			else {
				((ImageButton) findViewById(R.id.vibracionImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.vibracion_no));
			}
		}

		// The counter rises on every onCreate, each recreate() included. The rating dialog appears
		// only when it equals 20 exactly. "Later" resets it to 0, so the dialog can return after
		// 20 more starts, while rating or "no" leaves it climbing past 20, so it never shows
		// again.
		int vecesIniciada = Integer.parseInt(LeerEscribir.readProp(boomConf, "veces_iniciada", "0")) + 1;
		LeerEscribir.writeProp(boomConf, "veces_iniciada", Integer.toString(vecesIniciada), false);
		if (vecesIniciada == 20) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.boom_valorar)
					.setMessage(R.string.boom_valorar_contenido)
					.setPositiveButton(R.string.bt_valorar, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								// The market URI is tried first; if no activity handles it, the
								// web store page is opened instead.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_EXTERNA)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_EXTERNA)));
							}
							dialog.dismiss();
						}
					})
					.setNeutralButton(R.string.mas_tarde, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							LeerEscribir.writeProp(boomConf, "veces_iniciada", "0", false);
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.setCancelable(false)
					.show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Acts only when the current layout contains layoutJuego, so the start and settings
		// screens play nothing.
		if (findViewById(R.id.layoutJuego) != null) {
			ponerElementoAleatorio();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mpSonido stays null until the first round has started.
		if (mpSonido != null) {
			mpSonido.release();
		}
	}

	@Override
	public void onBackPressed() {
		// Back exits from the start screen. From any other screen, recreate() rebuilds through
		// onCreate, which sets the start layout again.
		if (findViewById(R.id.layoutPreEmpezar) != null) {
			finish();
		}
		else {
			recreate();
			// Turns off the transition animation so the return to the start screen looks like a
			// layout change rather than a new screen.
			overridePendingTransition(0, 0);
		}
	}

	public void onClickStartImageButton(View view) {
		final BoomActivity context = this;

		setContentView(R.layout.activity_boom);

		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The game layout carries an ad view that loads a fresh request each time a game starts.
		adView.loadAd(adRequest);

		videoView = findViewById(R.id.boomVideoView);

		// This listener stays attached for every round, because later rounds only change the URI
		// on the same VideoView.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// cvideo records which clip just finished: video stands for any fuse clip, the
				// pre-slowed ones too. The fuse clip chains into the explosion clip, its sound and
				// the vibration. The explosion clip ends the round with a dialog.
				if (cvideo == video) {
					cvideo = video_e;
					videoView.setVideoURI(Uri.parse("android.resource://" + context.getPackageName() + File.separator + video_e));
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});

					// The fuse sound player is released before it is replaced by the explosion
					// sound.
					mpSonido.release();
					mpSonido = MediaPlayer.create(context, sonido_e);
					mpSonido.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							if (sonidoActivado) {
								try {
									mp.start();
								} catch (Exception e) {
								}
							}
						}
					});

					if (vibracion) {
						vibrator.vibrate(500);
					}
				}
				else if (cvideo == video_e) {
					// The rare branch shows a second dialog announcing a random next round. Both
					// branches call ponerElementoAleatorio only after the last OK, so the next
					// fuse waits for the players, and the dialogs cannot be cancelled by tapping
					// outside.
					if (aleatorio.nextInt(100) <= probabilidadCambioDeSentido) {
						new AlertDialog.Builder(context)
								.setTitle(R.string.boom_timeout)
								.setMessage(R.string.boom_result)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										new AlertDialog.Builder(context)
												.setMessage(R.string.boom_siguiente_ronda_aleatoria)
												.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														ponerElementoAleatorio();
														dialog.dismiss();
													}
												})
												.setCancelable(false)
												.show();

										dialog.dismiss();
									}
								})
								.setCancelable(false)
								.show();
					}
					else {
						new AlertDialog.Builder(context)
								.setTitle(R.string.boom_timeout)
								.setMessage(R.string.boom_result)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										ponerElementoAleatorio();
										dialog.dismiss();
									}
								})
								.setCancelable(false)
								.show();
					}
				}
			}

		});

		// Starts the first round once the listener is in place.
		ponerElementoAleatorio();

	}

	public void onClickRefreshImageButton(View view) {
		// Stops the running clip and starts a new round with the next phrase.
		videoView.stopPlayback();
		ponerElementoAleatorio();
	}

	public void ponerElementoAleatorio() {
		// With three phrases shown at indices 0, 1 and 2, currentIndex reaches 3, the list is
		// reshuffled and index 0 is shown next, so no phrase repeats within a pass.
		if (currentIndex == boomAL.size()) {
			Collections.shuffle(boomAL);
			currentIndex = 0;
		}
		((TextView) findViewById(R.id.boomTextView)).setText(boomAL.get(currentIndex));
		currentIndex++;

		// The previous round's sound player is released before a new one is created.
		if (mpSonido != null) {
			mpSonido.release();
		}

		// Before Android M the playback speed can't be changed, so pre-slowed resources are used
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && velocidad > 0) {
			// These fixed slowed clips replace the skin's fuse clip. cvideo is still set to video,
			// so completion chains into the current skin's explosion.
			if (velocidad == 1) {
				videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + File.separator + R.raw.boom_0_35));
				mpSonido = MediaPlayer.create(this, R.raw.boom_0_35_s);
				cvideo = video;
			}
			if (velocidad == 2) {
				videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + File.separator + R.raw.boom_0_45));
				mpSonido = MediaPlayer.create(this, R.raw.boom_0_45_s);
				cvideo = video;
			}
		}
		else {
			videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + File.separator + video));
			mpSonido = MediaPlayer.create(this, sonido);
			cvideo = video;
		}

		// On M and later the speed is applied to the video before it starts: 0.2x for choice 1 and
		// 0.75x for choice 2, while choice 0 keeps the default speed.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && velocidad > 0) {
					if (velocidad == 1) {
						mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(.2f));
					}

					if (velocidad == 2) {
						mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(.75f));
					}
				}

				mp.start();
			}
		});

		// The fuse sound uses its own factors, 0.7142 for choice 1 and 0.5555 for choice 2.
		// Exceptions from setPlaybackParams or start are swallowed, so a failure leaves the round
		// silent instead of crashing it.
		mpSonido.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (sonidoActivado) {
					try {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && velocidad > 0) {
							if (velocidad == 1) {
								mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(.7142f));
							}

							if (velocidad == 2) {
								mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(.5555f));
							}
						}

						mp.start();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	public void onClickFrasesPersonalizadasIB(View view) {
		// The dialog edits personalizadosAl and its adapter, and the file is written only when OK
		// is pressed.
		final Dialog DIALOG = new Dialog(this);
		DIALOG.setTitle(R.string.boom_frases_personalizadas);
		DIALOG.setContentView(R.layout.dialog_elementos);

		ListView listView = DIALOG.findViewById(R.id.elementosListView);
		listView.setDivider(new ColorDrawable(Color.LTGRAY));
		listView.setDividerHeight(2);

		listView.setAdapter(personalizadosAA);

		// Both are cleared and reloaded from the file each time the dialog opens, so edits dropped
		// with Cancel are discarded.
		personalizadosAl.clear();
		personalizadosAA.clear();
		if (boomFrases.exists() && !LeerEscribir.isEmpty(boomFrases)) {
			String[] frases = LeerEscribir.readLines(boomFrases);
			personalizadosAl.addAll(Arrays.asList(frases));
			personalizadosAA.addAll(frases);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {

				anyadirEditarElemento(posicion);

			}
		});

		DIALOG.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty list deletes the file, so onCreate's exists check skips it. Otherwise
				// the file is overwritten. Saved phrases reach boomAL only at the next onCreate.
				if (personalizadosAl.size() == 0) {
					if (boomFrases.exists()) {
						boomFrases.delete();
					}
				}
				else {
					LeerEscribir.writeLines(boomFrases, personalizadosAl.toArray(new String[personalizadosAl.size()]), false);
				}
				DIALOG.dismiss();
			}
		});

		DIALOG.findViewById(R.id.cancelarButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DIALOG.dismiss();
			}
		});

		DIALOG.findViewById(R.id.anyadirElementoButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				anyadirEditarElemento(-1);
			}
		});

		DIALOG.setCancelable(false);
		DIALOG.show();
		Window window = DIALOG.getWindow();
		if (window != null) {
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
	}

	public void anyadirEditarElemento(final int posicion) {
		// A posicion of -1 means add, and an index means edit that entry of personalizadosAl.
		final boolean editar = posicion > -1;

		final Dialog DIALOG = new Dialog(this);

		if (editar) {
			DIALOG.setTitle(R.string.opciones_editar);
		}
		else {
			DIALOG.setTitle(R.string.opciones_anyadir);
		}

		DIALOG.setContentView(R.layout.dialog_editar_elemento);
		final EditText et = DIALOG.findViewById(R.id.elementoEditText);
		Button button = DIALOG.findViewById(R.id.eliminarButton);

		if (editar) {
			et.setText(personalizadosAl.get(posicion));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					personalizadosAl.remove(posicion);
					// The adapter is rebuilt from the list after every change, so its positions
					// match the indices that item clicks pass back here.
					personalizadosAA.clear();
					personalizadosAA.addAll(personalizadosAl);
					DIALOG.dismiss();
				}
			});
		}
		else {
			((Button) DIALOG.findViewById(R.id.editarButton)).setText(R.string.opciones_anyadir);
			((ViewManager) button.getParent()).removeView(button);
		}

		DIALOG.findViewById(R.id.editarButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String texto = et.getText().toString();
				// Empty or whitespace-only text is ignored, and the dialog still closes without a
				// change.
				if (texto.length() > 0 && !texto.trim().isEmpty()) {
					if (editar) {
						personalizadosAl.set(posicion, texto);
					}
					else {
						personalizadosAl.add(texto);
					}
					personalizadosAA.clear();
					personalizadosAA.addAll(personalizadosAl);
				}
				DIALOG.dismiss();
			}
		});

		DIALOG.findViewById(R.id.cancelarButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DIALOG.dismiss();
			}
		});

		DIALOG.setCancelable(false);
		DIALOG.show();
		Window window = DIALOG.getWindow();
		if (window != null) {
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	public void onClickDuracionMechaIB(View view) {
		final BoomActivity context = this;

		final Dialog DIALOG = new Dialog(this);
		DIALOG.setTitle(R.string.boom_duracion_mecha);
		DIALOG.setContentView(R.layout.boom_opciones_duracion_mecha);

		RadioGroup group = DIALOG.findViewById(R.id.radioGroup);
		// The current speed is checked before the listener is attached, so this initial selection
		// does not trigger a save and dismiss. Values other than 0 and 1 check vel2.
		group.clearCheck();
		if (velocidad == 0) {
			group.check(R.id.vel0);
		}
		else if (velocidad == 1) {
			group.check(R.id.vel1);
		}
		else {//2
			group.check(R.id.vel2);
		}

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int velocidadNueva;

				if (checkedId == R.id.vel0) {
					velocidadNueva = 0;
				}
				else if (checkedId == R.id.vel1) {
					velocidadNueva = 1;
				}
				else {
					velocidadNueva = 2;
				}

				// Before M a toast is shown for a nonzero speed, but the choice is still stored.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && velocidadNueva != 0) {
					Toast.makeText(context, R.string.boom_androidMenorM, Toast.LENGTH_LONG).show();
				}

				// Takes effect from the next call to ponerElementoAleatorio.
				velocidad = velocidadNueva;
				LeerEscribir.writeProp(boomConf, "velocidad", Integer.toString(velocidadNueva), false);

				DIALOG.dismiss();
			}
		});

		DIALOG.setCancelable(true);
		DIALOG.show();
	}

	public void onClickSkinsIB(View view) {
		final BoomActivity context = this;

		final Dialog DIALOG = new Dialog(this);
		DIALOG.setTitle(R.string.boom_skins);
		DIALOG.setContentView(R.layout.boom_opciones_skins);

		// The skin is read from the file because it is kept in no field of its own.
		int skinId = Integer.parseInt(LeerEscribir.readProp(boomConf, "skin_id", "0"));

		RadioGroup group = DIALOG.findViewById(R.id.radioGroup);
		group.clearCheck();
		if (skinId == 0) {
			group.check(R.id.skin0);
		}
		else if (skinId == 1) {
			group.check(R.id.skin1);
		}
		else {//2
			group.check(R.id.skin2);
		}

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int skinNueva;

				if (checkedId == R.id.skin0) {
					skinNueva = 0;
				}
				else if (checkedId == R.id.skin1) {
					skinNueva = 1;
				}
				else {
					skinNueva = 2;
				}

				// Before M, a nonzero speed makes ponerElementoAleatorio play fixed slowed clips
				// instead of the skin's fuse clip, so a toast is shown when another skin is
				// picked.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && skinNueva != 0 && velocidad != 0) {
					Toast.makeText(context, R.string.boom_androidMenorM, Toast.LENGTH_LONG).show();
				}

				// Uses the same mapping as onCreate, so both switches must change together.
				switch (skinNueva) {
					case 0:
						video = R.raw.boom_0;
						video_e = R.raw.boom_0_e;
						sonido = R.raw.boom_0_s;
						sonido_e = R.raw.boom_0_e_s;
						break;
					case 1:
						video = R.raw.boom_1;
						video_e = R.raw.boom_1_e;
						sonido = R.raw.boom_1_s;
						sonido_e = R.raw.boom_1_e_s;
						break;
					case 2:
						video = R.raw.boom_2;
						video_e = R.raw.boom_2_e;
						sonido = R.raw.boom_2_s;
						sonido_e = R.raw.boom_2_e_s;
						break;
					default:
						video = R.raw.boom_0;
						video_e = R.raw.boom_0_e;
						sonido = R.raw.boom_0_s;
						sonido_e = R.raw.boom_0_e_s;
						break;
				}

				// Persisted so the next onCreate and the next opening of this dialog see the new
				// skin.
				LeerEscribir.writeProp(boomConf, "skin_id", Integer.toString(skinNueva), false);

				DIALOG.dismiss();
			}
		});

		DIALOG.setCancelable(true);
		DIALOG.show();
	}

	public void onClickSonidoIB(View view) {
		// Flips the flag, updates the icon to match, and persists the new value so onCreate
		// restores it.
		sonidoActivado = !sonidoActivado;
		if (sonidoActivado) {
			((ImageButton) findViewById(R.id.sonidoImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.sound));
		}
		else {
			((ImageButton) findViewById(R.id.sonidoImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.sound_no));
		}
		LeerEscribir.writeProp(boomConf, "sonido", Boolean.toString(sonidoActivado), false);
	}

	public void onClickVibracionIB(View view) {
		// Works like the sound toggle. The flag is read in onCompletion to vibrate for 500 ms when
		// the explosion starts.
		vibracion = !vibracion;
		if (vibracion) {
			((ImageButton) findViewById(R.id.vibracionImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.vibracion));
		}
		else {
			((ImageButton) findViewById(R.id.vibracionImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.vibracion_no));
		}
		LeerEscribir.writeProp(boomConf, "vibracion", Boolean.toString(vibracion), false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.juego_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.settingsMenu) {
			// Settings mode is requested through the intent extra and then applied by onCreate
			// during recreate().
			this.getIntent().putExtra("modoOpciones", true);
			recreate();
			return true;
		}
		else if (itemId == android.R.id.home) {
			// The home button reuses the back-button behaviour.
			onBackPressed();
			return true;
		}
		else if (itemId == R.id.acercaDeMenu) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.acerca_de)
					.setMessage(R.string.boom_acerca_de)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.setCancelable(true)
					.show();
			return true;
		}
		else if (itemId == R.id.politicaPrivacidadMenu) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/politica-privacidad-boom")));
			return true;
		}
		else if (itemId == R.id.compartirMenu) {
			// Offers a share chooser with the store link. Failures are printed, and the item still
			// counts as handled.
			try {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.boom_compartir));
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + APP_EXTERNA);
				startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.compartir)));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

}
