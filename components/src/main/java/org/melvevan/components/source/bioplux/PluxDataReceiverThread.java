/*
 * Reads frames from a Plux device on a background thread and hands each frame's eight analog
 * inputs to the owning SourcePlux, one channel at a time. The owner must call initConnection
 * before starting the thread. run then begins acquisition and loops on GetFrames until terminate
 * sets the volatile stop flag. Frames are forwarded only while the life-cycle manager reports
 * TRAINING or MEASURING. A failure while starting, or four failed reads in a row, is reported
 * through the life-cycle manager and ends run.
 */
package org.melvevan.components.source.bioplux;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.logging.Level;

import plux.newdriver.bioplux.Device;
import plux.newdriver.bioplux.Device.Frame;

public class PluxDataReceiverThread extends Thread {
	
    
    public String            GET_VERSION_STRING = "Versionstring";
    public String            SET_START = "startsting";
    public String            SET_CONFIGURATION = "configstring";
    
    Device dev;
    InputStreamReader streamReader;
    BufferedReader    bufferedReader;
    Frame[]  frame;

    SourcePlux             source;
    /**
     * Becomes true only after the Device constructor returns without throwing; run checks it and
     * does nothing else when it is false.
     */
    boolean                initializedConnection = false;
    /**
     * Volatile because terminate writes it from another thread and the read loop in run must see
     * the change.
     */
    volatile boolean       stopped               = false;
    
    public PluxDataReceiverThread(SourcePlux parent) {
        source = parent;
    }
    
    /**
     * Opens the Plux device at the given port.
     * 
     * @param port
     */
    public void initConnection(String port){
    	try {
    	dev = new Device(port);
	    source.getLifeCycleManager().getLogger().log(Level.INFO, "Opened port at \""+ port + "\" concerning \"Plux\"");
    	
	    
        this.initializedConnection      = true;
        
    } catch (Exception e) {
        source.getLifeCycleManager().getLogger().log(Level.WARNING, "Can not open COM-Port at \"" + port + "\"" + e);
    }
}

    @Override
    public void run() {
    	 if (this.initializedConnection) {
    		 int COUNT = 100;
    		 
    			// The same 100 Frame objects are handed to GetFrames on every pass rather than
    			// allocated per read, so processData must consume them before the next read.
    			Frame[] frames = new Frame[COUNT];
    			
    			for (int i = 0; i < COUNT; i++)
    				frames[i] = new Frame();

    			
    			try {

    				if (dev != null)
    					dev.BeginAcq(100, 0xff, 12);
    				
    				// Counts consecutive failed reads and is reset to 0 after each successful
    				// read, so only an unbroken run of failures ends the thread.
    				int timeout = 0;
    				
    				setConfiguration();
    			
    				while (this.stopped == false) {
    					
    					try {
    						
    						dev.GetFrames(COUNT, frames);
    						if (frames != null) {
    							this.processData(frames);
    	
    							timeout = 0;
    							
    						}
    					}
    					catch (Exception e) {
    						// Example: three failures in a row leave timeout at 3 and the loop
    						// retries; a fourth makes it 4, which is greater than 3, so the error
    						// is reported and run returns.
    						timeout++;
    						if(timeout > 3){
        						source.getLifeCycleManager().onError(new org.melvevan.core.common.Error(source, org.melvevan.core.common.Error.ErrorLevel.MODERATE, "Reading data timed out."));
        						// Returning ends run; acquisition is ended only through terminate.
        						return;
    						}
    					}
    				}
    			}
    			catch (Exception e) {
    				e.printStackTrace();
    				source.getLifeCycleManager().onError(new org.melvevan.core.common.Error(source, org.melvevan.core.common.Error.ErrorLevel.MODERATE, "Starting acquisition failed: " + e));
    			}

    } else {
        source.getLifeCycleManager().getLogger().log(Level.WARNING, "Can not run PluxDataReceiverThread because the connection has not yet been initialized.");
    }
}

    

    private void setConfiguration() {
	}

	private void processData(Frame[] frames) {
        if (frames != null) {
        	 // In any other state the frames are dropped, but reading continues.
        	 if (source.getLifeCycleManager().getState() == org.melvevan.core.common.State.TRAINING || source.getLifeCycleManager().getState() == org.melvevan.core.common.State.MEASURING) {

                
        	try {
                
                    // Walks 100 frames, matching the array allocated in run. Each frame yields
                    // eight one-element arrays, sent in order ch1 to ch8, so one pass makes 800
                    // sendData calls.
                    for (int i = 0; i < 100; i++) {
                                  	
                    double ch1_value[] = {frames[i].an_in[0]};
	                source.sendData(ch1_value, "ch1");
                    double ch2_value[] = {frames[i].an_in[1]};
	                source.sendData(ch2_value, "ch2");
                    double ch3_value[] = {frames[i].an_in[2]};
	                source.sendData(ch3_value, "ch3");
                    double ch4_value[] = {frames[i].an_in[3]};
	                source.sendData(ch4_value, "ch4");
                    double ch5_value[] = {frames[i].an_in[4]};
	                source.sendData(ch5_value, "ch5");
                    double ch6_value[] = {frames[i].an_in[5]};
	                source.sendData(ch6_value, "ch6");
	                double ch7_value[] = {frames[i].an_in[6]};
	                source.sendData(ch7_value, "ch7");
                    double ch8_value[] = {frames[i].an_in[7]};
	                source.sendData(ch8_value, "ch8");

                    
             }

                    
             } catch (NumberFormatException ex) {
                source.getLifeCycleManager().getLogger().log(Level.WARNING, "Cannot cast received data to integer.");
            }
        }
      }
    }

    public void terminate() {
        // The flag is set first so the read loop exits after its current GetFrames call; EndAcq
        // then stops acquisition on the device.
        this.stopped = true;
        if (dev != null) {
            try {
			dev.EndAcq();
			if (this.bufferedReader != null)
				this.bufferedReader.close();
			if (this.streamReader != null)
				this.streamReader.close();    
        } catch (Exception ex) {
                source.getLifeCycleManager().getLogger().log(Level.WARNING, "Failed to close connections.");
            }
        }
    }
}
