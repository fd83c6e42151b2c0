/*
 * Indexed resource that lives inside a jar: the inherited file field holds the archive, and the
 * entry names the member within it.
 */
package org.melvevan.desktop.classloader;

import java.io.File;
import java.util.jar.JarEntry;

public class ResourceFromJar extends Resource {

	private JarEntry entry;

	public ResourceFromJar(File archive, JarEntry entry) {

		super();
		file = archive;
		this.entry = entry;
	}

	public JarEntry getEntry() {

		return entry;
	}

	public void setJarEntry(JarEntry entry) {

		this.entry = entry;
	}
}
