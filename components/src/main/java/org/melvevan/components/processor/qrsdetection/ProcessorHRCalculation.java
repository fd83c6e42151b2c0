/*
 * Converts blocks of QRS markers (1 for a detected beat, anything else for none) into beat-to-beat
 * intervals in seconds and averages them. While training, intervals between 0.5 and 1.5 s feed a
 * running baseline mean kept across entries; while measuring, each entry's valid intervals are
 * averaged on their own and written as the entry mean followed by the baseline. train() and
 * measure() switch the mode through setMeasurement, which clears the sums of the phase being
 * entered. The mode flag and all sums are static, so all instances of the class share one baseline
 * and one mode.
 */
package org.melvevan.components.processor.qrsdetection;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.components.AbstractProcessor;
import org.melvevan.core.components.InstantiationException;
import org.melvevan.core.data.DataDescription;
import org.melvevan.core.data.DataEntry;
import org.melvevan.core.data.DataSignal;
import org.melvevan.core.data.DataType;

public class ProcessorHRCalculation extends AbstractProcessor {

    public final static String CONFIG_WINDOW_WIDTH = "INTERVALSIZE";
    public final static String CONFIG_CONTENT_CLASS_INPUT = "CONTENTCLASSINPUT";
    public final static String CONFIG_CONTENT_CLASS_OUTPUT = "CONTENTCLASSOUTPUT";
    public final static String CONFIG_SAMPLE_RATE = "SAMPLERATE";
    public final static String CONFIG_NUMBER_OF_CHANNELS = "NUMBEROFCHANNELS";

    private DataDescription[] outputDescription;
    private DataDescription[] inputDescription;
    private int windowWidth;
    private double sampleRate;
    private int numberOfChannels;
    public static boolean measurement = false;

    public static double baselineSum = 0;
    public static double baselineCount = 0;
    public static double baseline = 0;

    public static double measurementSum = 0;
    public static double measurementCount = 0;

    /**
     * Clears only the sums of the phase being entered; baseline itself keeps its last value until
     * the next accepted training interval recomputes it.
     */
    public static void setMeasurement(boolean measurement) {
        ProcessorHRCalculation.measurement = measurement;
        if (measurement) {
            measurementSum = 0;
            measurementCount = 0;
        } else {
            baselineSum = 0;
            baselineCount = 0;
        }
    }

    public double[] qrsEvent;
    /**
     * Reused for every output: slot 0 holds the entry's mean interval, slot 1 the baseline.
     */
    public double[] hrOutput = new double[2];
    public int qrs1;
    public int qrs2;


    private Logger logger;

    /**
     * Same checks as the arousal processor, plus an integer window width defaulting to 5; the
     * input rate defaults to 200 Hz, while the output rate is set to 1.0 in both branches.
     */
    public ProcessorHRCalculation(LifeCycleManager lifeCycleManager, HashMap<String, String> configuration) throws InstantiationException {
        super(lifeCycleManager, configuration);
        outputDescription = new DataDescription[1];
        inputDescription = new DataDescription[1];

        logger = super.getLifeCycleManager().getLogger();
        logger.log(Level.FINEST, "Log message for level FINEST");
        logger.log(Level.FINER, "Log message for level FINER");
        logger.log(Level.FINE, "Log message for level FINE");
        logger.log(Level.CONFIG, "Log message for level CONFIG");
        logger.log(Level.INFO, "Log message for level INFO");
        logger.log(Level.WARNING, "Log message for level WARNING");
        logger.log(Level.SEVERE, "Log message for level SEVERE");

        if (configuration != null) {
            if (!configuration.containsKey(CONFIG_CONTENT_CLASS_INPUT) || !configuration.containsKey(CONFIG_CONTENT_CLASS_OUTPUT))
                throw new InstantiationException("\"CONFIG_CONTENT_CLASS_INPUT\" and/or \"CONFIG_CONTENT_CLASS_OUTPUT\" are not set.");
            else {
                inputDescription[0] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_INPUT), DataType.SIGNAL);
                outputDescription[0] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_OUTPUT), DataType.SIGNAL);
            }
            if (configuration.containsKey(CONFIG_SAMPLE_RATE)) {
                try {
                    sampleRate = Double.parseDouble(configuration.get(CONFIG_SAMPLE_RATE));
                    inputDescription[0].setSampleRate(sampleRate);
                    outputDescription[0].setSampleRate(1.0); //Measurements per second

                } catch (NumberFormatException e) {
                    throw new InstantiationException("Cannot parse CONFIG_SAMPLE_RATE to double.");
                }
            } else {
                sampleRate = 200;
                inputDescription[0].setSampleRate(sampleRate); //default: 200 Hz sampling rate
                outputDescription[0].setSampleRate(1.0);
            }
            if (configuration.containsKey(CONFIG_NUMBER_OF_CHANNELS)) {
                try {
                    numberOfChannels = Integer.parseInt(configuration.get(CONFIG_NUMBER_OF_CHANNELS));
                } catch (NumberFormatException e) {
                    throw new InstantiationException("Cannot parse CONFIG_NUMBER_OF_CHANNELS to integer.");
                }
            } else
                numberOfChannels = 1;
            inputDescription[0].setNumberOfChannels(numberOfChannels);
            outputDescription[0].setNumberOfChannels(numberOfChannels);

            // configuration:  Window Size
            if (configuration.containsKey(CONFIG_WINDOW_WIDTH))
                try {
                    windowWidth = Integer.parseInt(configuration.get(CONFIG_WINDOW_WIDTH));
                } catch (NumberFormatException e) {
                    throw new InstantiationException("Cannot parse CONFIG_INTERVAL_SIZE to integer.");
                }
            else
                windowWidth = 5; //default value: 5 seconds of data
        } else {
            throw new InstantiationException("Configuration is null.");
        }

    }

    @Override
    protected void configure() {
        //initialize attributes
        qrsEvent = new double[(int)(windowWidth * sampleRate)];
        // Switches measuring off in the base class; train() switches it back on.
        super.disableMeasuring();
    }

    @Override
    protected void stop() {
    }

    @Override
    protected void measure() {
        setMeasurement(true);
    }

    @Override
    public DataDescription[] getOutputDescription() {
        return outputDescription;
    }

    @Override
    public DataDescription[] getInputDescription() {
        return inputDescription;
    }

    @Override
    protected void train() {
        setMeasurement(false);
        super.enableMeasuring();
    }

    @Override
    protected void processData(DataEntry data) {
        //calculate mean beat-to-beat-interval
        //for every incoming data piece
        measurementSum = 0;
        // Measurement sums restart for every entry, so each output averages only this entry's
        // intervals, while the training sums keep growing across entries.
        measurementCount = 0;
        // Replaces the array allocated in configure(), so the loop length follows the incoming
        // data rather than the configured window.
        qrsEvent = ((DataSignal)data).getDataValue(); //return "0" for no QRS signal or "1" for QRS signal

        //find QRS events and map them to the input
        qrs1 = -1;
        // Both markers restart at -1 per entry, so no interval is formed across two entries.
        qrs2 = -1;
        for (int i = 0; i < qrsEvent.length; i++) {
            if (qrsEvent[i] == 1) { //QRS complex event
                // Each marker pairs with the previous marker even when that pair's interval is
                // rejected below. Example at 200 Hz: markers at 100, 150 and 310 give 50 / 200 =
                // 0.25 s (dropped) and then 160 / 200 = 0.8 s (kept).
                qrs1 = qrs2;
                qrs2 = i;
                if (qrs1 != -1) {
                    double ibi = (qrs2 - qrs1) / sampleRate; //beat-to-beat interval in seconds

                    if (!measurement) {
                        // Only intervals strictly inside 0.5 to 1.5 s count; exactly 0.5 or 1.5 is
                        // excluded.
                        if (0.5 < ibi && ibi < 1.5) {        // ibi between 0,5 and 1,5 s correlate to a heartbeat of 120 to 40 bpm
                            baselineSum = baselineSum + ibi;
                            baselineCount++;
                            // Recomputed after every accepted interval, so the baseline is the
                            // mean of all accepted intervals since the last train() call.
                            baseline = baselineSum / baselineCount;
                        }
                    } else {
                        if (0.5 < ibi && ibi < 1.5) {        // ibi between 0,5 and 1,5 s correlate to a heartbeat of 120 to 40 bpm
                            measurementSum = measurementSum + ibi;
                            measurementCount++;
                        }
                    }
                }
            }
        }

        // Nothing is written while training or when no interval in the entry passed the range
        // check.
        if (measurement && measurementCount > 0) {
            hrOutput[0] = measurementSum / measurementCount;
            // The baseline is also an interval in seconds, so it can be compared directly with
            // slot 0.
            hrOutput[1] = baseline;
            super.getSourceConnector().writeOutput(new DataSignal(hrOutput, outputDescription[0]));
        }
    }


}
