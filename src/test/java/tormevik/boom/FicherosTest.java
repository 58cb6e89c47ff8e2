/*
 * Plain JUnit checks of the file helpers, with no Android, in a TemporaryFolder that is deleted
 * after each test: a property write keeps the other keys, a missing file or key yields the
 * default, and renovarFrases removes a phrases file holding only blank lines.
 */
package tormevik.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class FicherosTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void writePropCambiaUnaClaveYConservaLasDemas() {
		File conf = new File(carpeta.getRoot(), "boom_opciones.properties");
		assertEquals("0", LeerEscribir.readProp(conf, "skin_id", "0"));

		// The first write creates the file; the later ones rewrite it, keeping sonido while
		// skin_id goes from 2 to 1.
		LeerEscribir.writeProp(conf, "sonido", "true", false);
		LeerEscribir.writeProp(conf, "skin_id", "2", false);
		LeerEscribir.writeProp(conf, "skin_id", "1", false);

		assertEquals("true", LeerEscribir.readProp(conf, "sonido", "false"));
		assertEquals("1", LeerEscribir.readProp(conf, "skin_id", "0"));
		assertEquals("0", LeerEscribir.readProp(conf, "velocidad", "0"));
	}

	@Test
	public void renovarFrasesBorraUnFicheroQueSeQuedaSinFrases() {
		File frases = new File(carpeta.getRoot(), "boomFrases.properties");
		LeerEscribir.writeLines(frases, new String[] {" ", ""}, false);

		Compatibilidad.renovarFrases(carpeta.getRoot());

		assertFalse(frases.exists());
	}
}
