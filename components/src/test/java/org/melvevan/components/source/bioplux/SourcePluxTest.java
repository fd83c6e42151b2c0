/*
 * Feeds SourcePlux a recording file, named through the PORT parameter that fills SENSORID. It
 * checks, for two subjects in a row, that each channel's values reach the sink and that the end of
 * the connection is logged as a timeout.
 */
package org.melvevan.components.source.bioplux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.melvevan.components.ConsumerSink.configure;
import static org.melvevan.components.ConsumerSink.parameters;
import static org.melvevan.components.ConsumerSink.setup;
import static org.melvevan.components.ConsumerSink.values;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.melvevan.components.ConsumerSink;
import org.melvevan.config.Setup;
import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.common.State;

public class SourcePluxTest {

	@Test
	public void recordingReachesConsumersForEachSubject() throws Exception {

		// 1.5 s of frames: channel c of frame f reads 10 f + c
		File recording = File.createTempFile("recording", ".txt");
		recording.deleteOnExit();
		PrintWriter writer = new PrintWriter(recording);
		// Each line is one frame of eight space-separated channel values. For example, frame 42
		// reads 421 to 428.
		for (int frame = 0; frame < 150; frame++)
			for (int channel = 1; channel <= 8; channel++)
				writer.print(10 * frame + channel + (channel < 8 ? " " : "\n"));
		writer.close();

		StringBuilder text = new StringBuilder(
				"[org.melvevan.components.source.bioplux.SourcePlux]\nSENSORID=${PORT}\n");
		for (int channel = 1; channel <= 8; channel++)
			text.append("CH" + channel + "=C" + channel + "\n");
		Setup setup = setup("plux", text
				+ "[org.melvevan.components.ConsumerSink]\nCONTENTCLASSES=C1,C2,C3,C4,C5,C6,C7,C8\n");
		HashMap<String, String> parameters = parameters("PORT",
				recording.getPath());

		LifeCycleManager manager = new LifeCycleManager();
		ConsumerSink.Log handler = new ConsumerSink.Log();
		List<String> log = handler.messages;
		manager.getLogger().addHandler(handler);
		try {
			for (int subject = 0; subject < 2; subject++) {
				// The same setup and parameters are used each round. configure waits until CONFIG
				// or STOPPED, and only CONFIG lets the run go on.
				configure(manager, setup, parameters);
				assertEquals(State.CONFIG, manager.getState());
				manager.train();
				// the first 100 frames arrive after a second; the rest is lost
				// with the connection, which is reported
				for (int i = 0; i < 500 && log.stream().filter(
						message -> message.contains("Reading data timed out."))
						.count() <= subject; i++)
					Thread.sleep(10);
				// Timeout messages pile up across subjects, so the wait above ends once their
				// count exceeds the subject index, after at most 500 × 10 ms. The newest message
				// must then be that timeout.
				assertTrue(log.toString(), log.get(log.size() - 1).contains(
						"Reading data timed out."));
				// 800 entries are eight channels times the 100 frames expected. The sink's
				// constructor clears the shared list, so the same count holds for the second
				// subject.
				assertEquals(800, ConsumerSink.received.size());
				for (int channel = 1; channel <= 8; channel++) {
					List<double[]> values = values("C" + channel);
					assertEquals(100, values.size());
					assertEquals(10 * 42 + channel, values.get(42)[0], 0);
				}
				manager.stop();
				manager.restart();
			}
		} finally {
			// Removing the handler in finally keeps it from staying on the manager's logger, even
			// when an assertion fails.
			manager.getLogger().removeHandler(handler);
		}
	}
}
