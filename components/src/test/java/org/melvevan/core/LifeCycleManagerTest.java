/*
 * Drives LifeCycleManager through a whole run and through failing configurations. The first test
 * records status, configuration-progress and allow-measuring events while a two-channel sliding
 * mean over EDA feeds the sink. The second test checks that a component that cannot be built
 * leaves the manager STOPPED, with the reason as the last log message. It also checks that restart
 * lets a new configuration be tried.
 */
package org.melvevan.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.melvevan.components.ConsumerSink.configure;
import static org.melvevan.components.ConsumerSink.parameters;
import static org.melvevan.components.ConsumerSink.setup;
import static org.melvevan.components.ConsumerSink.signal;
import static org.melvevan.components.ConsumerSink.values;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.melvevan.components.ConsumerSink;
import org.melvevan.core.common.State;

public class LifeCycleManagerTest {

	/**
	 * ${OUT} is filled from the configure parameters. The second test drops this key's line, which
	 * makes the sliding mean fail to build.
	 */
	private static final String	SLIDING_MEAN	= "[org.melvevan.components.processor.slidingmean.ProcessorSlidingMean]\n"
														+ "CONTENTCLASSINPUT=EDA\nCONTENTCLASSOUTPUT=${OUT}\n"
														+ "NUMBEROFCHANNELS=2\nINTERVALSIZE=2\n";

	@Test
	public void runsSetupThroughItsStates() throws Exception {

		LifeCycleManager manager = new LifeCycleManager();
		List<Object> states = new CopyOnWriteArrayList<Object>();
		List<Object> progress = new CopyOnWriteArrayList<Object>();
		List<Object> allowMeasuring = new CopyOnWriteArrayList<Object>();
		manager.registerStatusChangedListener(e -> states.add(e.getNewValue()));
		manager.registerConfigStatusChangedListener(e -> progress.add(e
				.getNewValue()));
		manager.registerAllowMeasuringChangedListener(e -> allowMeasuring
				.add(e.getNewValue()));

		manager.initiate("S01", "1", "Institute01", "Study01");
		configure(manager, setup("states", SLIDING_MEAN
				+ "[org.melvevan.components.ConsumerSink]\nCONTENTCLASSES=MEAN\n"),
				parameters("OUT", "MEAN"));
		// Configuration progress is expected in two steps, 50 then 100.
		assertEquals(Arrays.asList(50, 100), progress);
		assertTrue(manager.stillRequiresTraining());

		manager.train();
		manager.deliver(signal("EDA", 1, 10));
		assertTrue(allowMeasuring.isEmpty());
		manager.deliver(signal("EDA", 3, 30));
		manager.deliver(signal("EDA", 5, 50));
		// Allow-measuring is expected to turn true with the third sample and not before. From then
		// on the manager needs no more training.
		assertEquals(Arrays.asList(true), allowMeasuring);
		assertFalse(manager.stillRequiresTraining());

		// the sink reads the means of each channel, not the EDA it was made from
		List<double[]> means = values("MEAN");
		assertEquals(3, ConsumerSink.received.size());
		// Each mean covers at most the last two samples per channel. This gives {1,10} alone, then
		// ({1,10}+{3,30})/2 = {2,20}, then ({3,30}+{5,50})/2 = {4,40}.
		assertArrayEquals(new double[] { 1, 10 }, means.get(0), 1e-9);
		assertArrayEquals(new double[] { 2, 20 }, means.get(1), 1e-9);
		assertArrayEquals(new double[] { 4, 40 }, means.get(2), 1e-9);

		manager.measure();
		manager.stop();
		manager.restart();
		manager.deliver(signal("EDA", 7, 70));
		// After stop and restart, a delivered sample no longer reaches the sink, so the count
		// stays 3.
		assertEquals(3, ConsumerSink.received.size());
		assertEquals(Arrays.asList(State.START, State.CONFIG, State.TRAINING,
				State.MEASURING, State.STOPPED, State.UNKNOWN), states);
	}

	@Test
	public void reportsComponentsThatCannotBeCreated() throws Exception {

		LifeCycleManager manager = new LifeCycleManager();
		ConsumerSink.Log handler = new ConsumerSink.Log();
		List<String> log = handler.messages;
		manager.getLogger().addHandler(handler);
		try {
			configure(manager, setup("missing",
					"[org.melvevan.components.NoSuchComponent]\n"), parameters());
			// A class in the setup that cannot be created is expected to end in STOPPED, not
			// CONFIG.
			assertEquals(State.STOPPED, manager.getState());
			assertTrue(log.toString(), log.get(log.size() - 1).contains(
					"org.melvevan.components.NoSuchComponent"));

			manager.restart();
			// the sliding mean throws its InstantiationException: no output content class
			configure(manager, setup("invalid", SLIDING_MEAN
					.replace("CONTENTCLASSOUTPUT=${OUT}\n", "")), parameters());
			assertEquals(State.STOPPED, manager.getState());
			assertTrue(log.toString(), log.get(log.size() - 1).contains(
					"are not set"));
		} finally {
			manager.getLogger().removeHandler(handler);
		}
	}
}
