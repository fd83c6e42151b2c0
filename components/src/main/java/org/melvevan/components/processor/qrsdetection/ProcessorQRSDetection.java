package org.melvevan.components.processor.qrsdetection;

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
 * Keeps a sliding buffer of windowWidth seconds of input and resamples it to 200 Hz. It then
 * applies a moving-average high pass, a squared-sum low pass and an adaptive threshold, and writes
 * a 0/1 QRS array for each full window.
 */
public class ProcessorQRSDetection extends AbstractProcessor {

    public final static String CONFIG_WINDOW_WIDTH = "INTERVALSIZE";
    public final static String CONFIG_CONTENT_CLASS_INPUT = "CONTENTCLASSINPUT";
    public final static String CONFIG_CONTENT_CLASS_OUTPUT = "CONTENTCLASSOUTPUT";
    public final static String CONFIG_SAMPLE_RATE = "SAMPLERATE";
    public final static String CONFIG_NUMBER_OF_CHANNELS = "NUMBEROFCHANNELS";

    private DataDescription[] outputDescription;
    private DataDescription[] inputDescription;
    private int windowWidth;
    /**
     * Processing rate after resampling. It is fixed at 200 and is the rate declared for the
     * output, whatever the input rate is.
     */
    private double sampleRate = 200; //sampling frequency
    private double initialSampleRate;
    private int numberOfChannels;
    private Vector<double[]> interval;
    public double[] highpassInput;
    int sample = 0;
    public double[] QRS;

    private Logger logger;

    public ProcessorQRSDetection(LifeCycleManager lifeCycleManager, HashMap<String, String> configuration) throws InstantiationException {
        super(lifeCycleManager, configuration);
        outputDescription = new DataDescription[1];
        inputDescription = new DataDescription[2];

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
                    initialSampleRate = Double.parseDouble(configuration.get(CONFIG_SAMPLE_RATE));
                    inputDescription[0].setSampleRate(initialSampleRate);
                    outputDescription[0].setSampleRate(sampleRate);

                } catch (NumberFormatException e) {
                    throw new InstantiationException("Cannot parse CONFIG_SAMPLE_RATE to double.");
                }
            } else {
                // Without SAMPLERATE the input rate is taken as 1, so a window holds only
                // windowWidth entries.
                initialSampleRate = 1;
                inputDescription[0].setSampleRate(initialSampleRate);
                outputDescription[0].setSampleRate(sampleRate);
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
        //initialize vector and attributes
        interval = new Vector<>();
        // With defaults this is 200 * 5 = 1000 samples. downsample() fills this array in place and
        // returns it.
        highpassInput = new double[(int)sampleRate * windowWidth];
        // Allocated once. QRS() overwrites every element on each call and returns this same array.
        QRS = new double[(int)(windowWidth * sampleRate)];
        super.enableMeasuring();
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
    }

    @Override
    protected void processData(DataEntry data) {

        interval.add(((DataSignal)data).getDataValue());
        // Keep only the newest windowWidth * initialSampleRate entries, e.g. 5 s at 500 Hz gives
        // 2500.
        while (interval.size() > windowWidth * initialSampleRate)
            interval.removeElementAt(0);
        // Processing runs only when the buffer is exactly full.
        if(windowWidth * initialSampleRate == interval.size()) {
            /*
            Downsample raw data to 200 Hz
             */
            highpassInput = downsample();
            /*
            Performs high pass filter over the signal using the selected number of samples.Events with frequency lower than the window of samples are reduced.
             */
            double[] highpass = highPass(highpassInput,highpassInput.length);

            /*
            Performs low pass filter over the signal using defined number of samples
             */

            double[] lowpass = lowPass(highpass,highpass.length);

            /*
            detects QRS-like event using fixed and variable threshold. Return 1 for QRS event and 0 for the normal signal
             */

            double[] qrs = QRS(lowpass,lowpass.length);

            super.getSourceConnector().writeOutput(new DataSignal(qrs, outputDescription[0]));

            // Drop the oldest second of input. The next run then waits for one second of new
            // entries, so consecutive windows overlap by windowWidth - 1 seconds.
            interval.subList(0, (int) initialSampleRate).clear();
        }
    }

    /**
     * Output is the sample (M+1)/2 = 3 positions back minus the mean of the last M = 5 samples.
     * Negative indices wrap to the end of the array, so the first samples borrow values from the
     * end of the window.
     */
    public double[] highPass(double[] sig0,int nsamp){
        int M=5,y2_index,x_index;  // number of samples selected
        double y1,y2,y1_sum;
        double[] highPass = new double[nsamp];  //construct an array for the output filtered signal

        double constant = 1/((double) M);  // calculate a constant
        /*
        Runs a cycle through the entire signal
         */
        for (int i=0;i<sig0.length;i++){
            y1 =0.0;   // reset the  y1 and y2
            y2 =0.0;
            /*
            Sets an index which is already in the middle of M (way to not lose peaks)
             */
            y2_index = i - (M+1)/2;
            if (y2_index <0){
                y2_index = nsamp+y2_index; // if the index is below zero, start from the end of the signal array.
            }

            y2 = sig0[y2_index];		// locate the reduced amplitude in y2

            y1_sum = 0;
            // this cycle sums the values
            for(int j=i;j>i-M;j--){
                // Equal to j. Wrapping below zero works the same way as for y2_index.
                x_index = i-(i-j);
                if (x_index <0){
                    x_index = nsamp+x_index;
                }
                y1_sum = y1_sum + sig0[x_index];

            }
            y1 = constant*y1_sum;  // multiply by the constant

            highPass[i] = y2 - y1;  //calculate the difference
        }
        return highPass;  //return the filtered signal
    }

    /**
     * Each output is the sum of squares of the next lpWidth samples starting at i. Near the end it
     * wraps around to the start of the array.
     */
    public double[] lowPass(double[] sig0,int nsamp){
        // Integer division happens before the multiply. At the fixed 200 Hz this gives 30 samples;
        // any rate below 200 would give 0.
        int lpWidth = (int) sampleRate / 200 * 30;

        //creates array for the output filtered signal
        double[] lowPass = new double[nsamp];

        // Cycles through the entire signal
        for(int i=0;i<sig0.length;i++){

            double sum = 0.0;

            if(i+lpWidth<sig0.length){
                //sum the squared values
                for(int j=i;j<(i+lpWidth);j++){
                    double current = sig0[j] * sig0[j];
                    sum += current;
                }
            }
            else{
                if(i+lpWidth>=sig0.length){
                    int over = (i+lpWidth)-sig0.length;
                    for(int j=i;j<sig0.length;j++){
                        double current = sig0[j] * sig0[j];
                        sum += current;
                    }
                    for(int j=0;j<over;j++){
                        double current = sig0[j] * sig0[j];
                        sum += current;
                    }
                }
            }

            lowPass[i] = sum;
        }
        return lowPass;
    }

    /**
     * The threshold starts at the window maximum. Each 250-sample frame (1.25 s at 200 Hz) marks
     * at most its first sample above the threshold. Because the comparison is strict, the first
     * frame never gets a mark.
     */
    public double[] QRS(double[] lowPass,int nsamp){

        // initiate threshold value
        double threshold = 0.0;

        // picks the highest value of the in the interval
        for(int i=0;i<nsamp;i++){
            if(lowPass[i]>threshold){
                threshold = lowPass[i];
            }
        }

        int frame = 250;

        // runs a loop for each portion of the interval
        // high value of data in the interval is recorded

        for(int i=0;i<lowPass.length;i+=frame){
            double max = 0.0;
            int index = 0;

            // The last frame is cut at the array end. With 1000 samples there are exactly 4 full
            // frames.
            if((i+frame)>lowPass.length){
                index=lowPass.length;
            }
            else{
                index=i+frame;
            }

            for(int j=i;j<index;j++){
                if(lowPass[j]>max){
                    max=lowPass[j];
                }
            }

            /*
            When the value exceeds the threshold,
            the algorithm returns 1 for the column, interpreted as a QRS-like event.
             */
            boolean added = false;
            for(int j=i;j<index;j++){
                if(lowPass[j]>threshold && !added){
                    QRS[j] = 1.0;
                    added = true;
                }
                else{
                    QRS[j] = 0.0;
                }
            }

            // weight gama (0.15 or 0.2) and forgetting factor alpha (0.01 to 0.1)
            // are fixed, so the same signal gives the same QRS events
            double gama = 0.2;

            double alpha = 0.05;
            // The threshold moves toward 0.2 of the frame maximum. For example, threshold 100 and
            // frame max 100 give 0.05 * 0.2 * 100 + 0.95 * 100 = 96.
            threshold = alpha*gama*max + (1-alpha)*threshold;
        }
        return QRS;
    }

    public double[] downsample(){
        // the input sample at the time of each 200 Hz sample, for any input rate
        for (int k=0; k<highpassInput.length; k++){
            // Takes the nearest earlier input entry, channel 0 only. At 500 Hz, k = 1 reads entry
            // (int) 2.5 = 2. Below 200 Hz the same entry repeats.
            highpassInput[k] = (interval.get((int)(k*initialSampleRate/sampleRate))[0]);
        }
        return highpassInput;
    }

}
