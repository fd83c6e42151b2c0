package org.melvevan.desktop;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import org.melvevan.config.ConstantsDesktop;
import org.melvevan.config.Setup;
import org.melvevan.control.gui.MelveVanWindowControl;
import org.melvevan.core.LifeCycleManager;
import org.melvevan.desktop.classloader.DynamicClassLoader;

/**
 * Starts melveVan: a DynamicClassLoader indexes the folder of the program's
 * jars, and the program, loaded through it, opens the main window.
 */
public class MelveVan {

	/** Command-line switch that makes the class loader write its report. */
	public static final String	REPORT	= "-report";

	public static void main(String[] args) throws Exception {

		// Only the first argument is checked, so the report switch must come first.
		DynamicClassLoader loader = new DynamicClassLoader(args.length > 0
				&& args[0].equals(REPORT));
		// Loading this class again through the new loader and calling run reflectively means
		// classes used by run come from the crawled folder wherever they were indexed.
		loader.loadClass(MelveVan.class.getName()).getMethod("run")
				.invoke(null);
	}

	/**
	 * Reads the setups and the settings and opens the main window; the
	 * program ends when the window closes.
	 */
	public static void run() throws IOException {

		Properties settings = new Properties();
		FileReader reader = new FileReader(ConstantsDesktop.SETTINGS_FILE);
		settings.load(reader);
		reader.close();

		// File.list gives null when the setup folder does not exist or cannot be read.
		String[] setups = new File(ConstantsDesktop.SETUP_PATH).list();
		// This keeps only setup files, drops their extension and sorts them by name.
		setups = Arrays.stream(setups)
				.filter(name -> name.endsWith(Setup.EXTENSION))
				.map(name -> name.substring(0, name.length()
						- Setup.EXTENSION.length())).sorted()
				.toArray(String[]::new);

		// Both settings are comma-separated lists of ids.
		new MelveVanWindowControl(new LifeCycleManager(), setups, settings
				.getProperty("STUDYIDS").split(","), settings.getProperty(
				"INSTITUTIONIDS").split(",")).open();
		// This also ends any threads still running once the window has closed.
		System.exit(0);
	}
}
