package org.melvevan.desktop;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Starts the program as the README does, from the folder the package phase
 * lays its jars into.
 */
public class MelveVanIT {

	/**
	 * @return the names of the X server's windows.
	 */
	private static String windows() throws Exception {

		Process xwininfo = new ProcessBuilder("xwininfo", "-root", "-tree")
				.start();
		// Output is read to the end before waitFor, so xwininfo never blocks on a full pipe.
		String windows = new String(xwininfo.getInputStream().readAllBytes());
		xwininfo.waitFor();
		return windows;
	}

	@Test
	public void startOpensTheMainWindowThroughTheClassLoader() throws Exception {

		// Relative to the working directory of the test run.
		File dist = new File("../dist");
		File report = new File(dist, "ClassLoaderDump.txt");
		// Removes any report from an earlier run, so the checks below read this run's output.
		report.delete();
		// Starts the jar with the same Java installation that runs the test.
		Process program = new ProcessBuilder(System.getProperty("java.home")
				+ "/bin/java", "-jar", new File(dist, "melvevan.jar").getPath(),
				MelveVan.REPORT).inheritIO().start();
		try {
			// SWT titles the window "melveVan " on X
			for (int i = 0; i < 300 && !windows().contains("\"melveVan"); i++)
				Thread.sleep(100);
			// The wait above gives up after 300 x 100 ms = 30 s.
			assertTrue(windows().contains("\"melveVan"));
			assertTrue(program.isAlive());

			// Each class name is framed by line breaks, so a longer name with the same prefix does
			// not match.
			String classes = new String(Files.readAllBytes(report.toPath()));
			assertTrue(classes.contains("\norg.melvevan.control.gui.MelveVanWindowControl\n"));
			assertTrue(classes.contains("\norg.eclipse.swt.widgets.Display\n"));
			assertTrue(classes.contains("\norg.melvevan.components.source.bioplux.SourcePlux\n"));
		} finally {
			// Kills the program even when an assertion fails.
			program.destroy();
		}
	}
}
