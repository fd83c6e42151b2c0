package org.melvevan.config;

/**
 * Paths of the desktop program, relative to the folder it is started in.
 */
public class ConstantsDesktop {

	/** Folder of the images, e.g. melveVan.ico. */
	public static final String	IMAGE_PATH		= "images/";

	/** Folder of the setups and of the settings. */
	public static final String	SETUP_PATH		= "config/";

	/** Settings: the study and institution IDs the subject part offers. */
	public static final String	SETTINGS_FILE	= SETUP_PATH
														+ "settings.properties";
}
