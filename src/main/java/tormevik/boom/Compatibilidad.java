package tormevik.boom;

import java.io.File;
import java.util.ArrayList;

/**
 * Brings files that an older version left in line with what this version writes.
 */
public class Compatibilidad {

	/**
	 * The phrases dialog refuses blank phrases and deletes the file when its list is empty: an
	 * older phrases file loses its blank lines, and is deleted when no phrase is left.
	 */
	public static void renovarFrases(File filesDir) {
		File boomFrases = new File(filesDir, "boomFrases.properties");
		if (!boomFrases.exists()) {
			return;
		}

		ArrayList<String> frases = new ArrayList<String>();
		for (String linea : LeerEscribir.readLines(boomFrases)) {
			if (!linea.trim().isEmpty()) {
				frases.add(linea);
			}
		}

		if (frases.size() == 0) {
			boomFrases.delete();
		}
		else {
			LeerEscribir.writeLines(boomFrases, frases.toArray(new String[frases.size()]), false);
		}
	}
}
