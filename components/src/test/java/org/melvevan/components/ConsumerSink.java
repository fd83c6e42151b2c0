package org.melvevan.components;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.melvevan.config.Setup;
import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.common.State;
import org.melvevan.core.components.AbstractSink;
import org.melvevan.core.data.DataDescription;
import org.melvevan.core.data.DataEntry;
import org.melvevan.core.data.DataSignal;
import org.melvevan.core.data.DataType;

/**
 * Test sink: keeps what it receives of the content classes given as
 * CONTENTCLASSES=a,b,... It also writes the tests' setups.
 */
public class ConsumerSink extends AbstractSink {

	/**
	 * Static so tests can read what the sink got without a reference to the instance the manager
	 * creates. Each new sink clears it, so a test should build one sink at a time.
	 */
	public static final List<DataEntry>	received	= Collections
															.synchronizedList(new ArrayList<DataEntry>());

	private DataDescription[]			inputDescription;

	public ConsumerSink(LifeCycleManager lifeCycleManager,
			HashMap<String, String> configuration) {

		super(lifeCycleManager, configuration);
		// CONTENTCLASSES is required; without it get returns null and split throws. Type ANY
		// accepts any kind of entry.
		String[] contentClasses = configuration.get("CONTENTCLASSES").split(",");
		inputDescription = new DataDescription[contentClasses.length];
		for (int i = 0; i < contentClasses.length; i++)
			inputDescription[i] = new DataDescription(contentClasses[i],
					DataType.ANY);
		received.clear();
	}

	@Override
	public DataDescription[] getInputDescription() {

		return inputDescription;
	}

	/**
	 * Keeps a copy of a signal's values, which processors write again.
	 */
	@Override
	protected void processData(DataEntry data) {

		received.add(data instanceof DataSignal ? new DataSignal(
				((DataSignal) data).getDataValue().clone(),
				data.getDescription()) : data);
	}

	@Override
	protected void configure() {

	}

	@Override
	protected void train() {

	}

	@Override
	protected void measure() {

	}

	@Override
	protected void stop() {

	}

	/**
	 * @return the values received of a content class, in order.
	 */
	public static List<double[]> values(String contentClass) {

		List<double[]> values = new ArrayList<double[]>();
		// A synchronized list must be locked by hand while iterated. The cast assumes every entry
		// of the requested class is a DataSignal.
		synchronized (received) {
			for (DataEntry entry : received)
				if (entry.getDescription().getContentClass().equals(contentClass))
					values.add(((DataSignal) entry).getDataValue());
		}
		return values;
	}

	/**
	 * Writes a setup below the build folder and reads it as the program does.
	 */
	public static Setup setup(String name, String text) throws IOException {

		// Written into target relative to the working directory.
		Files.write(new File("target", name + Setup.EXTENSION).toPath(),
				text.getBytes());
		return new Setup("../target/" + name);
	}

	public static HashMap<String, String> parameters(String... namesAndValues) {

		HashMap<String, String> parameters = new HashMap<String, String>();
		// Takes name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
		// name.
		for (int i = 0; i < namesAndValues.length; i += 2)
			parameters.put(namesAndValues[i], namesAndValues[i + 1]);
		return parameters;
	}

	/**
	 * Configures the setup and waits until the manager reaches CONFIG or
	 * STOPPED.
	 */
	public static void configure(LifeCycleManager manager, Setup setup,
			HashMap<String, String> parameters) throws InterruptedException {

		manager.configure(setup, parameters);
		// Waits at most 500 × 10 ms = 5 s and returns silently on timeout, leaving the callers'
		// assertions to notice.
		for (int i = 0; i < 500 && manager.getState() != State.CONFIG
				&& manager.getState() != State.STOPPED; i++)
			Thread.sleep(10);
	}

	/** Keeps the messages of the log it is added to. */
	public static class Log extends Handler {

		/**
		 * Copy-on-write because publish may be called from any logging thread while a test reads
		 * the list.
		 */
		public final List<String>	messages	= new CopyOnWriteArrayList<String>();

		public void publish(LogRecord record) {

			messages.add(record.getMessage());
		}

		public void flush() {

		}

		public void close() {

		}
	}

	public static DataSignal signal(String contentClass, double... values) {

		return new DataSignal(values, new DataDescription(contentClass,
				DataType.SIGNAL));
	}
}
