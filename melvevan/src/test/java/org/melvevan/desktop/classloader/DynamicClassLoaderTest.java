/*
 * Builds a jar beside the build's classes folder holding a copy of ResourceFromFile's class file
 * and a text file, then checks that a reporting DynamicClassLoader defines the class itself,
 * serves the text, still finds its parent's resources and lists both entries in its report. The
 * jar is deleted in the end, so it does not stay in the indexed folder.
 */
package org.melvevan.desktop.classloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class DynamicClassLoaderTest {

	@Test
	public void definesClassesAndFindsResourcesOfJarsInItsFolder()
			throws Exception {

		// run from the build's classes, the loader indexes the build folder
		File classes = new File(DynamicClassLoader.class.getProtectionDomain()
				.getCodeSource().getLocation().toURI());
		File jar = new File(classes.getParentFile(), "laid.jar");
		JarOutputStream output = new JarOutputStream(new FileOutputStream(jar));
		output.putNextEntry(new JarEntry(
				"org/melvevan/desktop/classloader/ResourceFromFile.class"));
		output.write(Files.readAllBytes(new File(classes,
				"org/melvevan/desktop/classloader/ResourceFromFile.class")
				.toPath()));
		output.putNextEntry(new JarEntry("texts/laid.txt"));
		output.write("laid".getBytes());
		output.close();

		try {
			DynamicClassLoader loader = new DynamicClassLoader(true);
			Class<?> clazz = loader
					.loadClass("org.melvevan.desktop.classloader.ResourceFromFile");
			// The class comes from the jar copy and is defined by the new loader, so it is a
			// different Class from the one the test itself was loaded with.
			assertSame(loader, clazz.getClassLoader());
			assertNotSame(ResourceFromFile.class, clazz);

			InputStream input = loader.getResource("texts/laid.txt")
					.openStream();
			assertEquals("laid", new String(input.readAllBytes()));
			input.close();
			// one the parent loader has, outside the indexed folder
			assertNotNull(loader.getResource("org/junit/Test.class"));

			String report = new String(Files.readAllBytes(new File(classes
					.getParentFile(), "ClassLoaderDump.txt").toPath()));
			// The report names classes by their full name and other resources by file name alone,
			// without the texts folder.
			assertTrue(report.contains("\norg.melvevan.desktop.classloader.ResourceFromFile\n"));
			assertTrue(report.contains("\nlaid.txt\n"));
		} finally {
			jar.delete();
		}
	}
}
