package tormevik.boom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BoomActivityTest {

	ActivityController<BoomActivity> controller;

	BoomActivity lanzar() {
		Intent launcher = getApplication().getPackageManager().getLaunchIntentForPackage("tormevik.boom");
		controller = Robolectric.buildActivity(BoomActivity.class, launcher).setup();
		return controller.get();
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
}
