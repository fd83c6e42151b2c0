/*
 * Exposes a Plux device as a source component with eight single-channel signal outputs, built from
 * the configuration keys CH1 to CH8, with SENSORID giving the device port. The life-cycle hooks
 * drive a PluxDataReceiverThread: configure creates it and opens the port, train starts it, and
 * stop terminates it. The thread calls back into sendData for every sample, and sendData picks the
 * matching output description by channel name and writes a DataSignal. outputDescriptions is the
 * shared state here: index 0 to 7 hold ch1 to ch8 and are read by both getOutputDescription and
 * sendData.
 */
package org.melvevan.components.source.bioplux;

import java.util.HashMap;
import java.util.Objects;

import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.components.AbstractSource;
import org.melvevan.core.data.DataDescription;
import org.melvevan.core.data.DataSignal;
import org.melvevan.core.data.DataType;

public class SourcePlux extends AbstractSource {
	
    /**
     * Configuration keys whose values become the content class of each output; all eight must be
     * present or the constructor throws.
     */
    public static final String CONFIG_CONTENT_CLASS_CH1        = "CH1";
    public static final String CONFIG_CONTENT_CLASS_CH2        = "CH2";
    public static final String CONFIG_CONTENT_CLASS_CH3        = "CH3";
    public static final String CONFIG_CONTENT_CLASS_CH4        = "CH4";
    public static final String CONFIG_CONTENT_CLASS_CH5        = "CH5";
    public static final String CONFIG_CONTENT_CLASS_CH6        = "CH6";
    public static final String CONFIG_CONTENT_CLASS_CH7        = "CH7";
    public static final String CONFIG_CONTENT_CLASS_CH8        = "CH8";
    
    /**
     * Configuration key whose value is stored in port and passed to initConnection in configure.
     */
    public static String  SENSOR_ID            = "SENSORID";
	
    /**
     * Eight entries, index i for channel i+1; a constructor that returns normally has filled all
     * of them, because any missing channel key throws first.
     */
    DataDescription[]         outputDescriptions;
    /**
     * Created in configure and null before it, which is why stop checks it; train assumes
     * configure has already run.
     */
    PluxDataReceiverThread    thread;
    /**
     * Stays empty when SENSORID is missing, and configure then passes the empty string to
     * initConnection.
     */
    String port = "";
    long valueCounter = 0;

    @Override
    public DataDescription[] getOutputDescription() {
        return this.outputDescriptions;
    }

    //Kosntruktor konfigurieren; muss in .config Datei angelegt werden.
    public SourcePlux(LifeCycleManager manager, HashMap<String, String> configuration) throws org.melvevan.core.components.InstantiationException {
        super(manager, configuration);

        // Fixed at eight slots, matching the eight analog inputs the reader thread reads from each
        // frame.
        this.outputDescriptions = new DataDescription[8];
        
                   // CH1 gates everything: if it is missing, the final else throws for channel 1
                   // and no other key is examined. If it is present, CH2 to CH8 are checked in
                   // order and the first missing key throws. Example: a configuration with only
                   // CH1 to CH4 fails with the channel 5 message after descriptions 0 to 3 were
                   // built.
                   if (configuration.containsKey(CONFIG_CONTENT_CLASS_CH1)) {
                this.outputDescriptions[0] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_CH1), DataType.SIGNAL);
                this.outputDescriptions[0].setNumberOfChannels(1);
                // Each channel gets the same fixed metadata: one channel, sample rate 100, LSB
                // value 1, 16-bit ADC resolution and unit V; only the content class and channel
                // name differ.
                this.outputDescriptions[0].setSampleRate(100);
                this.outputDescriptions[0].setLsbValue(1);
                this.outputDescriptions[0].setAdcResolution(16);
                this.outputDescriptions[0].setUnit("V");
                // This name is the same string that processData passes to sendData, so the two
                // must stay in step.
                String[] ch1 = new String[] {"ch1"};
                this.outputDescriptions[0].setNamesOfChannels(ch1);
                
                if (configuration.containsKey(CONFIG_CONTENT_CLASS_CH2)) {
                    this.outputDescriptions[1] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_CH2), DataType.SIGNAL);
                    this.outputDescriptions[1].setNumberOfChannels(1);
                    this.outputDescriptions[1].setSampleRate(100);
                    this.outputDescriptions[1].setLsbValue(1);
                    this.outputDescriptions[1].setAdcResolution(16);
                    this.outputDescriptions[1].setUnit("V");
                    String[] ch2 = new String[] {"ch2"};
                    this.outputDescriptions[1].setNamesOfChannels(ch2);
                } else {
                    throw new org.melvevan.core.components.InstantiationException("No contentclass for channel 2 set.");
                }
                if (configuration.containsKey(CONFIG_CONTENT_CLASS_CH3)) {
                  this.outputDescriptions[2] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_CH3), DataType.SIGNAL);
            	  this.outputDescriptions[2].setSampleRate(100);
            	  this.outputDescriptions[2].setNumberOfChannels(1);
                  this.outputDescriptions[2].setLsbValue(1);
                  this.outputDescriptions[2].setAdcResolution(16);
                  this.outputDescriptions[2].setUnit("V");
                  String[] ch3 = new String[] {"ch3"};
                  this.outputDescriptions[2].setNamesOfChannels(ch3);
                } else {
                      throw new org.melvevan.core.components.InstantiationException("No contentclass for channel 3 set.");
                }
                if (configuration.containsKey(CONFIG_CONTENT_CLASS_CH4)) {
                    this.outputDescriptions[3] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_CH4), DataType.SIGNAL);
              	  this.outputDescriptions[3].setSampleRate(100);
              	  this.outputDescriptions[3].setNumberOfChannels(1);
                    this.outputDescriptions[3].setLsbValue(1);
                    this.outputDescriptions[3].setAdcResolution(16);
                    this.outputDescriptions[3].setUnit("V");
                    String[] ch4 = new String[] {"ch4"};
                    this.outputDescriptions[3].setNamesOfChannels(ch4);
                  } else {
                        throw new org.melvevan.core.components.InstantiationException("No contentclass for channel 4 set.");
                  }
                if (configuration.containsKey(CONFIG_CONTENT_CLASS_CH5)) {
                    this.outputDescriptions[4] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_CH5), DataType.SIGNAL);
              	  this.outputDescriptions[4].setSampleRate(100);
              	  this.outputDescriptions[4].setNumberOfChannels(1);
                    this.outputDescriptions[4].setLsbValue(1);
                    this.outputDescriptions[4].setAdcResolution(16);
                    this.outputDescriptions[4].setUnit("V");
                    String[] ch5 = new String[] {"ch5"};
                    this.outputDescriptions[4].setNamesOfChannels(ch5);
                  } else {
                        throw new org.melvevan.core.components.InstantiationException("No contentclass for channel 5 set.");
                  }
                if (configuration.containsKey(CONFIG_CONTENT_CLASS_CH6)) {
                    this.outputDescriptions[5] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_CH6), DataType.SIGNAL);
              	  this.outputDescriptions[5].setSampleRate(100);
              	  this.outputDescriptions[5].setNumberOfChannels(1);
                    this.outputDescriptions[5].setLsbValue(1);
                    this.outputDescriptions[5].setAdcResolution(16);
                    this.outputDescriptions[5].setUnit("V");
                    String[] ch6 = new String[] {"ch6"};
                    this.outputDescriptions[5].setNamesOfChannels(ch6);
                  } else {
                        throw new org.melvevan.core.components.InstantiationException("No contentclass for channel 6 set.");
                  }
                if (configuration.containsKey(CONFIG_CONTENT_CLASS_CH7)) {
                    this.outputDescriptions[6] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_CH7), DataType.SIGNAL);
              	  this.outputDescriptions[6].setSampleRate(100);
              	  this.outputDescriptions[6].setNumberOfChannels(1);
                    this.outputDescriptions[6].setLsbValue(1);
                    this.outputDescriptions[6].setAdcResolution(16);
                    this.outputDescriptions[6].setUnit("V");
                    String[] ch7 = new String[] {"ch7"};
                    this.outputDescriptions[6].setNamesOfChannels(ch7);
                  } else {
                        throw new org.melvevan.core.components.InstantiationException("No contentclass for channel 7 set.");
                  }
                if (configuration.containsKey(CONFIG_CONTENT_CLASS_CH8)) {
                    this.outputDescriptions[7] = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS_CH8), DataType.SIGNAL);
              	  this.outputDescriptions[7].setSampleRate(100);
              	  this.outputDescriptions[7].setNumberOfChannels(1);
                    this.outputDescriptions[7].setLsbValue(1);
                    this.outputDescriptions[7].setAdcResolution(16);
                    this.outputDescriptions[7].setUnit("V");
                    String[] ch8 = new String[] {"ch8"};
                    this.outputDescriptions[7].setNamesOfChannels(ch8);
                  } else {
                        throw new org.melvevan.core.components.InstantiationException("No contentclass for channel 8 set.");
                  }
            
       
       try {
    	   // requireNonNull turns a missing SENSORID into a NullPointerException so the catch
    	   // below can report it. Unlike a missing channel key, this is reported as a
    	   // WARNING-level error and construction still succeeds.
    	   port = Objects.requireNonNull(configuration.get(SourcePlux.SENSOR_ID));
           } catch (NullPointerException ex) {
               this.getLifeCycleManager()
                   .onError(new org.melvevan.core.common.Error(this, org.melvevan.core.common.Error.ErrorLevel.WARNING, "Could not find port-declaration in property-file."));
           }
               
           } else {
               throw new org.melvevan.core.components.InstantiationException("No contentclass for channel 1 set.");
           }

    }

    @Override
    protected void configure() {
        // Each call replaces the thread with a new one; the port is opened here, before train
        // starts reading.
        this.thread = new PluxDataReceiverThread(this);
        this.thread.initConnection(port);

    }

    @Override
    protected void train() {
        // A Thread object can be started only once, so calling train again without a new configure
        // throws IllegalThreadStateException.
        this.thread.start();
    }

    /**
     * Nothing is started here: the thread started in train keeps running, and processData also
     * forwards frames in the MEASURING state.
     */
    @Override
    protected void measure() {
    }

    @Override
    protected void stop() {
        if (this.thread != null) {
            // Only sets the stop flag and ends acquisition; it does not wait for run to return.
            this.thread.terminate();
        }
    }

    /**
     * Called from the reader thread, one sample per call. The name is compared against all eight
     * channels, and a name that matches none writes nothing. Example: sendData({0.5}, "ch3") wraps
     * the one-element array with outputDescriptions[2] and writes it through writeOutput.
     */
    public void sendData(double[] data, String contentClass) 
    {

        if (contentClass.equals("ch1")){
            DataSignal entry = new DataSignal(data, this.outputDescriptions[0]);
            super.writeOutput(entry);
        }
        
        if (contentClass.equals("ch2")){
            DataSignal entry = new DataSignal(data, this.outputDescriptions[1]);
            super.writeOutput(entry);
        }
        
        if (contentClass.equals("ch3")){
            DataSignal entry = new DataSignal(data, this.outputDescriptions[2]);
            super.writeOutput(entry);
        }
        
        if (contentClass.equals("ch4")){
            DataSignal entry = new DataSignal(data, this.outputDescriptions[3]);
            super.writeOutput(entry);
        }
        
        if (contentClass.equals("ch5")){
            DataSignal entry = new DataSignal(data, this.outputDescriptions[4]);
            super.writeOutput(entry);
        }
        
        if (contentClass.equals("ch6")){
            DataSignal entry = new DataSignal(data, this.outputDescriptions[5]);
            super.writeOutput(entry);
        }
        
        if (contentClass.equals("ch7")){
            DataSignal entry = new DataSignal(data, this.outputDescriptions[6]);
            super.writeOutput(entry);
        }
        
        if (contentClass.equals("ch8")){
            DataSignal entry = new DataSignal(data, this.outputDescriptions[7]);
            super.writeOutput(entry);
        }
 
}}
