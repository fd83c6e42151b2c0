package org.melvevan.components.processor.slidingmean;

import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.components.AbstractProcessor;
import org.melvevan.core.components.InstantiationException;
import org.melvevan.core.data.DataDescription;
import org.melvevan.core.data.DataEntry;
import org.melvevan.core.data.DataSignal;
import org.melvevan.core.data.DataType;

/**
 * Outputs the per-channel mean of the most recent windowWidth samples, once for every input
 * sample.
 */
public class ProcessorSlidingMean extends AbstractProcessor {

	/*
	 * IDs of configuration parameters
	 */

	public static final String CONFIG_WINDOW_WIDTH = "INTERVALSIZE";

	public static final String CONFIG_CONTENT_CLASS_INPUT = "CONTENTCLASSINPUT";

	public static final String CONFIG_CONTENT_CLASS_OUTPUT = "CONTENTCLASSOUTPUT";

	public static final String CONFIG_SAMPLE_RATE = "SAMPLERATE";

	public static final String CONFIG_NUMBER_OF_CHANNELS = "NUMBEROFCHANNELS";

	// output description of the processor
	private DataDescription[] outputDescription = new DataDescription[1];

	// input description of the processor
	private DataDescription[] inputDescription = new DataDescription[1];

	// Width of the sliding window
	private int windowWidth;

	// the number of channels the processor operates on
	private int numberOfChannels;

	// the data vector window that is processed
	private Vector<double[]> interval;

	// The logger for this processor instance
	private Logger logger = super.getLifeCycleManager().getLogger();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.melvevan.core.components.AbstractProcessor#AbstractProcessor(lifeCycleManager
	 * , java.util.HashMap)
	 */

	public ProcessorSlidingMean(LifeCycleManager lifeCycleManager, HashMap<String, String> configuration)
			throws InstantiationException {

		// Field initializers, including logger, run right after this call, so the logger is ready
		// for the test messages below.
		super(lifeCycleManager, configuration);

		/*
		 * test the logger of this object by writing a log message of each level
		 */

		// test logs for the different log levels
		logger.log(Level.FINEST, "Log message for level FINEST");
		logger.log(Level.FINER, "Log message for level FINER");
		logger.log(Level.FINE, "Log message for level FINE");
		logger.log(Level.CONFIG, "Log message for level CONFIG");
		logger.log(Level.INFO, "Log message for level INFO");
		logger.log(Level.WARNING, "Log message for level WARNING");
		logger.log(Level.SEVERE, "Log message for level SEVERE");

		/*
		 * read out the configuration; thrown an InstantiationException if anything goes wrong and
		 * continue further if everything is set correctly
		 */

		if (configuration != null) {

			// These parameters must be set otherwise the config fails

			if (configuration.containsKey(CONFIG_CONTENT_CLASS_INPUT)
					&& configuration.containsKey(CONFIG_CONTENT_CLASS_OUTPUT)) {

				this.inputDescription[0] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_INPUT),
						DataType.SIGNAL);

				this.outputDescription[0] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_OUTPUT),
						DataType.SIGNAL);

			} else {

				throw new InstantiationException("\"CONFIG_CONTENT_CLASS_INPUT\" and/or \"CONFIG_CONTENT_CLASS_OUTPUT\" are not set.");

			}

			// Optional section

			// Sample rate
			if (configuration.containsKey(CONFIG_SAMPLE_RATE)) {

				try {

					this.inputDescription[0].setSampleRate(Double.parseDouble(configuration
							.get(CONFIG_SAMPLE_RATE)));
					// One mean is written per input sample, so the output rate equals the input
					// rate.
					this.outputDescription[0].setSampleRate(Double.parseDouble(configuration
							.get(CONFIG_SAMPLE_RATE)));

				} catch (NumberFormatException e) {

					throw new InstantiationException("Cannot parse CONFIG_SAMPLE_RATE to double.");

				}

			} else {

				// otherwise default is one Hz
				this.inputDescription[0].setSampleRate(1);
				this.outputDescription[0].setSampleRate(1);

			}

			// Number of channels
			if (configuration.containsKey(CONFIG_NUMBER_OF_CHANNELS)) {

				try {

					this.numberOfChannels = Integer.parseInt(configuration
							.get(CONFIG_NUMBER_OF_CHANNELS));

				} catch (NumberFormatException e) {

					throw new InstantiationException("Cannot parse CONFIG_NUMBER_OF_CHANNELS to integer.");

				}

			} else {

				// otherwise default is one channel
				this.numberOfChannels = 1;

			}

			// apply number of channels to in- and output description
			this.inputDescription[0].setNumberOfChannels(this.numberOfChannels);
			this.outputDescription[0].setNumberOfChannels(this.numberOfChannels);

			// Window width given manually
			if (configuration.containsKey(CONFIG_WINDOW_WIDTH)) {

				try {

					// No range check. With a width of 0 or less, the loop below empties the window
					// on every call, and each mean becomes 0.0/0 = NaN.
					this.windowWidth = Integer
							.parseInt(configuration.get(CONFIG_WINDOW_WIDTH));

				} catch (NumberFormatException e) {

					throw new InstantiationException("Cannot parse CONFIG_INTERVAL_SIZE to integer.");

				}

			} else {

				// Default interval size
				this.windowWidth = 5;

			}

		} else {

			throw new InstantiationException("Configuration is null.");

		}

	}

	/********************
	 * METHODS FOR RUNNABLE
	 ********************/

	@Override
	protected void configure() {

		// Recreating the vector drops samples kept from a previous run.
		interval = new Vector<double[]>();

		// disable measuring during configuration to not trigger the observers to early
		super.disableMeasuring();

	}

	@Override
	public DataDescription[] getOutputDescription() {

		// returns the output description of this processor

		return outputDescription;

	}

	@Override
	protected void processData(DataEntry data) {

		// add data to the output vector
		interval.add(((DataSignal) data).getDataValue());

		// Unlike the measuring flag, output starts with the very first sample. Until the window
		// fills, the mean covers fewer samples, e.g. (a + b) / 2 after two samples.
		if (interval.size() >= windowWidth) {
			// wait until enough sensor data has arrived, for the first calculation
			super.enableMeasuring();
		}

		while (interval.size() > windowWidth) {
			// remove oldest element from data vector
			interval.remove(interval.firstElement());

		}

		// add up simply all channels
		double[] sumValue = new double[this.numberOfChannels];

		// Each sample must have at least numberOfChannels values, otherwise indexing throws
		// ArrayIndexOutOfBoundsException. Extra values are ignored.
		for (double[] value : interval) {

			for (int i = 0; i < this.numberOfChannels; i++) {

				sumValue[i] += value[i];

			}

		}

		// calculate the mean value

		double[] meanValue = new double[sumValue.length];

		for (int i = 0; i < sumValue.length; i++) {

			// Dividing by the current size rather than windowWidth keeps partial windows a true
			// mean. The interval is never empty here when the width is positive, because a sample
			// was just added.
			meanValue[i] = sumValue[i] / interval.size();

		}

		// write output

		super.getSourceConnector().writeOutput(new DataSignal(meanValue, outputDescription[0]));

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

	@Override
	public DataDescription[] getInputDescription() {

		// returns the input description of this processor

		return inputDescription;
	}

}
