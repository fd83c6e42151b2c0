/*
 * Maps each incoming two-value signal to an arousal level: the first value divided by the second
 * gives a ratio, which becomes 1.0 when above 0.9 and 2.0 otherwise, and is written out as a
 * one-value signal. The constructor builds the input and output descriptions from the
 * configuration; configure() switches measuring off in the base class and train() switches it on
 * again, while measure() and stop() do nothing. No state is kept between entries besides the
 * reused output array.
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

public class ProcessorArousalCalculation extends AbstractProcessor {

    public final static String CONFIG_WINDOW_WIDTH = "INTERVALSIZE";
    public final static String CONFIG_CONTENT_CLASS_INPUT = "CONTENTCLASSINPUT";
    public final static String CONFIG_CONTENT_CLASS_OUTPUT = "CONTENTCLASSOUTPUT";
    public final static String CONFIG_SAMPLE_RATE = "SAMPLERATE";
    public final static String CONFIG_NUMBER_OF_CHANNELS = "NUMBEROFCHANNELS";

    private DataDescription[] outputDescription;
    private DataDescription[] inputDescription;
    private int numberOfChannels;

    /**
     * One-element buffer reused for every output; each processData call overwrites slot 0 before
     * wrapping it in a new DataSignal.
     */
    public double[] arousalAbs = new double[1];

    private Logger logger;

    /**
     * Throws InstantiationException when the configuration is null, lacks either content class, or
     * holds a sample rate or channel count that does not parse; a missing rate or channel count
     * defaults to 1 on both descriptions.
     */
    public ProcessorArousalCalculation(LifeCycleManager lifeCycleManager, HashMap<String, String> configuration) throws InstantiationException {
        super(lifeCycleManager, configuration);
        outputDescription = new DataDescription[2];
        inputDescription = new DataDescription[1];

        logger = super.getLifeCycleManager().getLogger();
        // One message per level, FINEST through SEVERE; which of them appear depends on the
        // logger's configured level.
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
                    inputDescription[0].setSampleRate(Double.parseDouble(configuration.get(CONFIG_SAMPLE_RATE)));
                    outputDescription[0].setSampleRate(Double.parseDouble(configuration.get(CONFIG_SAMPLE_RATE)));
                } catch (NumberFormatException e) {
                    throw new InstantiationException("Cannot parse CONFIG_SAMPLE_RATE to double.");
                }
            } else {
                inputDescription[0].setSampleRate(1);
                outputDescription[0].setSampleRate(1);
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
        } else {
            throw new InstantiationException("Configuration is null.");
        }

    }

    @Override
    protected void configure() {
        super.disableMeasuring();
    }

    @Override
    protected void stop() {
    }

    @Override
    protected void measure() {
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

        super.enableMeasuring();
    }


    @Override
    protected void processData(DataEntry data) {


        // Element 0 is the current value and element 1 the baseline, the layout
        // ProcessorHRCalculation writes.
        double hr = ((DataSignal) data).getDataValue()[0];
        double baseline = ((DataSignal) data).getDataValue()[1];
        // With a baseline of 0 the ratio is Infinity for a positive value, giving 1.0, and NaN for
        // 0 / 0, which fails the comparison and gives 2.0.
        double arousalRel = hr / baseline;

        // Example: 0.95 / 1.0 = 0.95 exceeds 0.9 and gives 1.0; 0.80 / 1.0 gives 2.0, as does a
        // ratio of exactly 0.9.
        if (arousalRel > 0.9)
            arousalAbs[0] = 1.0;
        else
            arousalAbs[0] = 2.0;


        super.getSourceConnector().writeOutput(new DataSignal(arousalAbs, outputDescription[0]));

    }
}
