package tormevik.boom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Reads and writes the app's files as UTF-8 text. The callers catch nothing, so an I/O failure is
 * printed and a read falls back to its default.
 */
public class LeerEscribir {

	static final String UTF_8 = "UTF-8";

	/**
	 * The value stored under key in the properties file, or porDefecto when the file or the key is
	 * missing.
	 */
	public static String readProp(File fichero, String key, String porDefecto) {
		return leerProps(fichero).getProperty(key, porDefecto);
	}

	/**
	 * Stores key=value. Without anyadir the file is rewritten with every other key it held; with
	 * anyadir the line is added at its end, where it outweighs an older value of the same key.
	 */
	public static void writeProp(File fichero, String key, String value, boolean anyadir) {
		Properties props = anyadir ? new Properties() : leerProps(fichero);
		props.setProperty(key, value);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(fichero, anyadir), UTF_8)) {
			props.store(writer, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String[] readLines(File fichero) {
		ArrayList<String> lineas = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fichero), UTF_8))) {
			String linea;
			while ((linea = reader.readLine()) != null) {
				lineas.add(linea);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lineas.toArray(new String[lineas.size()]);
	}

	/**
	 * Writes one line per element: over the file, or at its end with anyadir.
	 */
	public static void writeLines(File fichero, String[] lineas, boolean anyadir) {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(fichero, anyadir), UTF_8)) {
			for (String linea : lineas) {
				writer.write(linea + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isEmpty(File fichero) {
		return fichero.length() == 0;
	}

	private static Properties leerProps(File fichero) {
		Properties props = new Properties();
		if (fichero.exists()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(fichero), UTF_8)) {
				props.load(reader);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}
}
