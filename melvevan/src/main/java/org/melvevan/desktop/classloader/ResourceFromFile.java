/*
 * Indexed resource backed by a plain file on disk, kept in the inherited file field.
 */
package org.melvevan.desktop.classloader;

import java.io.File;

public class ResourceFromFile extends Resource {

	public ResourceFromFile(File path) {

		super();
		file = path;
	}
}
