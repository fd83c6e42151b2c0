/*
 * Writes a small setup file and checks how Setup reads it: bracketed lines name the components in
 * order, lines starting with # are skipped, blanks around = are dropped, and ${NAME} placeholders
 * are filled from the parameters given.
 */
package org.melvevan.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class SetupTest {

	@Test
	public void readsComponentsAndReplacesParameters() throws Exception {

		Files.write(new File("target/reading.setup").toPath(), ("# a comment\n"
				+ "[org.example.Source]\nPORT=${PORT}\nRATE = 100\n\n"
				+ "[org.example.Sink]\nCONTENTCLASS=ECG-${SUFFIX}\n").getBytes());
		Setup setup = new Setup("../target/reading");
		assertEquals(Arrays.asList("org.example.Source", "org.example.Sink"),
				setup.getComponents());

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("PORT", "");
		// PORT is given without a value and SUFFIX not at all; both are listed, in the order they
		// appear in the file.
		assertEquals("Please give the parameters: PORT, SUFFIX",
				setup.checkParameters(parameters));

		parameters.put("PORT", "recording.txt");
		parameters.put("SUFFIX", "1");
		assertEquals("", setup.checkParameters(parameters));
		assertEquals("recording.txt", setup.getConfiguration(0, parameters)
				.get("PORT"));
		assertEquals("100", setup.getConfiguration(0, parameters).get("RATE"));
		assertEquals("ECG-1", setup.getConfiguration(1, parameters).get(
				"CONTENTCLASS"));
	}
}
