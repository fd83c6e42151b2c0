package org.melvevan.components.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.melvevan.components.ConsumerSink.configure;
import static org.melvevan.components.ConsumerSink.parameters;
import static org.melvevan.components.ConsumerSink.setup;
import static org.melvevan.components.ConsumerSink.signal;
import static org.melvevan.components.ConsumerSink.values;

import java.util.List;

import org.junit.Test;
import org.melvevan.core.LifeCycleManager;

/**
 * The processors, each run through the manager from a setup, computing their
 * output from input the test writes.
 */
public class ProcessorsTest {

	/**
	 * The opening bracket starts a setup section; each test closes it with "]".
	 */
	private static final String	PACKAGE	= "[org.melvevan.components.processor.";
	private static final String	SINK	= "[org.melvevan.components.ConsumerSink]\nCONTENTCLASSES=";

	@Test
	public void qrsDetectionMarksBeats() throws Exception {

		LifeCycleManager manager = new LifeCycleManager();
		configure(manager, setup("qrs", PACKAGE
				+ "qrsdetection.ProcessorQRSDetection]\nCONTENTCLASSINPUT=ECG\n"
				+ "CONTENTCLASSOUTPUT=QRS\nSAMPLERATE=400\nINTERVALSIZE=5\n" + SINK
				+ "QRS\n"), parameters());
		manager.train();
		// 5 s of ECG at 400 Hz: a beat every 0.8 s, on a wandering base line
		for (int i = 0; i < 2000; i++)
			manager.deliver(signal("ECG", (i % 320 == 100 ? 1000 : 0) + 50
					* Math.sin(i / 300.0)));

		// downsampled to 200 Hz: beats at 50 + 160 k
		List<double[]> qrs = values("QRS");
		// One 5 s window: 2000 samples at 400 Hz, downsampled to 200 Hz, give 1000 values.
		assertEquals(1, qrs.size());
		assertEquals(1000, qrs.get(0).length);
		int beats = 0;
		for (int i = 0; i < 1000; i++)
			if (qrs.get(0)[i] == 1.0) {
				beats++;
				// A mark passes if it is at most 35 samples before or 5 after a beat; adding 160
				// keeps the left side nonnegative for i < 50. Example: i = 45 gives (45 − 50 +
				// 160) % 160 = 155 ≥ 125.
				assertTrue("QRS at " + i, (i - 50 + 160) % 160 >= 160 - 35
						|| (i - 50 + 160) % 160 <= 5);
			} else
				assertEquals(0.0, qrs.get(0)[i], 0);
		assertTrue(beats >= 2);
	}

	@Test
	public void qrsDetectionResamplesTheSensorsRateAlikeEachTime()
			throws Exception {

		LifeCycleManager manager = new LifeCycleManager();
		configure(manager, setup("qrs", PACKAGE
				+ "qrsdetection.ProcessorQRSDetection]\nCONTENTCLASSINPUT=ECG\n"
				+ "CONTENTCLASSOUTPUT=QRS\nSAMPLERATE=100\nINTERVALSIZE=5\n" + SINK
				+ "QRS\n"), parameters());
		manager.train();
		// 15 s of ECG at 100 Hz, each second alike: a beat and a smaller one
		for (int i = 0; i < 1500; i++)
			manager.deliver(signal("ECG", i % 100 == 20 ? 1000
					: i % 100 == 70 ? 950 : 0));

		// a window each second once 5 s are in, all of the same signal
		List<double[]> qrs = values("QRS");
		// 1500 samples at 100 Hz are 15 s; the first window comes at 5 s, then one each second: 15
		// − 5 + 1 = 11.
		assertEquals(11, qrs.size());
		for (double[] window : qrs)
			assertArrayEquals(qrs.get(0), window, 0);
		// at 200 Hz: beats at 40 + 200 k
		int beats = 0;
		// Resampled from 100 Hz to 200 Hz, the beat at sample 20 lands at 40.
		for (int i = 0; i < 1000; i++)
			if (qrs.get(0)[i] == 1.0) {
				beats++;
				assertTrue("QRS at " + i, (i - 40 + 200) % 200 >= 200 - 35
						|| (i - 40 + 200) % 200 <= 5);
			}
		assertTrue(beats >= 2);
	}

	@Test
	public void qrsDetectionWithoutSampleRateTakesOneHertz() throws Exception {

		LifeCycleManager manager = new LifeCycleManager();
		configure(manager, setup("qrs", PACKAGE
				+ "qrsdetection.ProcessorQRSDetection]\nCONTENTCLASSINPUT=ECG\n"
				+ "CONTENTCLASSOUTPUT=QRS\n" + SINK + "QRS\n"), parameters());
		manager.train();
		// the window of 5 s is full with the fifth sample
		for (int i = 0; i < 4; i++)
			manager.deliver(signal("ECG", 0));
		// Without SAMPLERATE, five samples make the 5 s window.
		assertTrue(values("QRS").isEmpty());
		manager.deliver(signal("ECG", 1000));
		assertEquals(1, values("QRS").size());
	}

	@Test
	public void skinConductanceSlopeIsAveraged() throws Exception {

		LifeCycleManager manager = new LifeCycleManager();
		configure(manager, setup("sc", PACKAGE
				+ "skinconductance.SCCalculation]\nCONTENTCLASSINPUT=EDA\n"
				+ "CONTENTCLASSOUTPUT=SLOPE\nSAMPLERATE=100\nINTERVALSIZE=300\n"
				+ SINK + "SLOPE\n"), parameters());
		manager.train();
		for (int i = 0; i < 300; i++)
			manager.deliver(signal("EDA", 2 * i + 7));
		// Training ends with the first full window of 300 samples.
		assertFalse(manager.stillRequiresTraining());
		for (int i = 300; i < 601; i++)
			manager.deliver(signal("EDA", 2 * i + 7));

		// a slope for each full window; once 301 are kept, their mean is written
		List<double[]> slopes = values("SLOPE");
		// 601 samples in windows of 300 give 601 − 300 + 1 = 302 slopes.
		assertEquals(302, slopes.size());
		assertArrayEquals(new double[] { 0 }, slopes.get(300), 0);
		assertArrayEquals(new double[] { 0.5 }, slopes.get(301), 1e-9);
	}
}
