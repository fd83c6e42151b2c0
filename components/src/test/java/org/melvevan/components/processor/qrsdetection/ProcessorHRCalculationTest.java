/*
 * Tests the heart-rate and arousal chain: QRS windows pass through ProcessorHRCalculation into
 * ProcessorArousalCalculation, and the sink keeps both outputs. Training builds a baseline, and
 * measuring writes each window's rate against that baseline. A stop, restart and new configuration
 * must start a fresh baseline instead of keeping the old one.
 */
package org.melvevan.components.processor.qrsdetection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.melvevan.components.ConsumerSink.configure;
import static org.melvevan.components.ConsumerSink.parameters;
import static org.melvevan.components.ConsumerSink.setup;
import static org.melvevan.components.ConsumerSink.signal;
import static org.melvevan.components.ConsumerSink.values;

import java.util.List;

import org.junit.Test;
import org.melvevan.components.ConsumerSink;
import org.melvevan.config.Setup;
import org.melvevan.core.LifeCycleManager;

public class ProcessorHRCalculationTest {

	/**
	 * @return a window of 5 s at 200 Hz with a QRS event every interval
	 *         seconds.
	 */
	private static double[] beats(double interval) {

		// 1000 samples are 5 s at 200 Hz, and the step is the interval in samples. For example,
		// 1.0 s marks every 200 samples, at 0, 200, ..., 800, five events in all.
		double[] qrs = new double[1000];
		for (int i = 0; i < qrs.length; i += (int) (interval * 200))
			qrs[i] = 1;
		return qrs;
	}

	@Test
	public void heartRateAgainstBaselineGivesArousal() throws Exception {

		LifeCycleManager manager = new LifeCycleManager();
		Setup setup = setup("heart",
				"[org.melvevan.components.processor.qrsdetection.ProcessorHRCalculation]\n"
						+ "CONTENTCLASSINPUT=QRS\nCONTENTCLASSOUTPUT=HR\nSAMPLERATE=200\n"
						+ "[org.melvevan.components.processor.qrsdetection.ProcessorArousalCalculation]\n"
						+ "CONTENTCLASSINPUT=HR\nCONTENTCLASSOUTPUT=AROUSAL\n"
						+ "[org.melvevan.components.ConsumerSink]\nCONTENTCLASSES=HR,AROUSAL\n");
		configure(manager, setup, parameters());
		// Right after configuration the chain still needs training before it may measure.
		assertTrue(manager.stillRequiresTraining());

		// training builds the baseline and writes nothing
		manager.train();
		manager.deliver(signal("QRS", beats(1.0)));
		assertTrue(ConsumerSink.received.isEmpty());

		manager.measure();
		manager.deliver(signal("QRS", beats(0.8)));
		manager.deliver(signal("QRS", beats(0.95)));
		List<double[]> heartRate = values("HR");
		// Each HR output is expected to be the window's beat interval followed by the 1.0 s
		// baseline. Arousal is expected to read 2.0 for the faster 0.8 s beats and 1.0 for 0.95 s.
		assertArrayEquals(new double[] { 0.8, 1.0 }, heartRate.get(0), 1e-9);
		assertArrayEquals(new double[] { 0.95, 1.0 }, heartRate.get(1), 1e-9);
		List<double[]> arousal = values("AROUSAL");
		assertEquals(2.0, arousal.get(0)[0], 0);
		assertEquals(1.0, arousal.get(1)[0], 0);

		// the next subject's training starts a baseline of its own
		manager.stop();
		manager.restart();
		// The same Setup object is configured again. Training now sees only 0.6 s beats, so both
		// HR values are expected to be 0.6.
		configure(manager, setup, parameters());
		manager.train();
		manager.deliver(signal("QRS", beats(0.6)));
		manager.measure();
		manager.deliver(signal("QRS", beats(0.6)));
		assertArrayEquals(new double[] { 0.6, 0.6 }, values("HR").get(0), 1e-9);
	}
}
