/*
 * Sink component that reads display settings from a string configuration map, declares a single
 * input description, and forwards every received entry to a DataViewer window. The constructor
 * parses and validates the settings. configure then queues creation and opening of the viewer on
 * the SWT display thread. processData and stop act only once that queued task has assigned the
 * viewer field, so entries arriving before then are dropped.
 */
package org.melvevan.components.sink.dataviewer;

import java.util.HashMap;
import java.util.logging.Level;

import org.eclipse.swt.widgets.Display;
import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.components.AbstractSink;
import org.melvevan.core.components.InstantiationException;
import org.melvevan.core.data.DataDescription;
import org.melvevan.core.data.DataEntry;
import org.melvevan.core.data.DataType;

public class SinkDataViewer extends AbstractSink {

	public static final String CONFIG_CONTENT_CLASS			= "CONTENTCLASS";
	public static final String CONFIG_NUMBER_OF_CHANNELS	= "NUMBEROFCHANNELS";
	public static final String CONFIG_SAMPLE_RATE			= "SAMPLERATE";
	
	public static final String CONFIG_STYLE				= "STYLE";
	public static final String CONFIG_AUTO_ADJUST		= "AUTOADJUST";
	public static final String CONFIG_MIN_VALUE			= "MINVALUE";
	public static final String CONFIG_MAX_VALUE			= "MAXVALUE";
	public static final String CONFIG_TIME_TO_DISPLAY	= "TIMETODISPLAY";
	
	/**
	 * These match the DataViewer flags, so CONFIG_STYLE is given as their integer sum, e.g. "5"
	 * for signal plus event.
	 */
	public static final int SIGNAL = 1;
	public static final int EVENT = 4;
	public static final int VALUE = 2;
	
	private DataDescription inputDescription;
	private DataViewer viewer;
	
	/**
	 * Stays 0 when STYLE is missing or unparseable, which makes the viewer show no tabs.
	 */
	private int displayStyle;
	private boolean autoAdjust	= true;
	private double minValue		= -100;
	private double maxValue		= 100;
	private long timeToDisplay	= 7000;
	
	/**
	 * A null configuration or a missing content class throws. Malformed AUTOADJUST, MINVALUE,
	 * MAXVALUE or TIMETODISPLAY values also throw. Malformed sample rate, channel count or style
	 * values are only logged.
	 */
	public SinkDataViewer(LifeCycleManager lifeCycleManager, HashMap<String,String> configuration) throws InstantiationException {
		super(lifeCycleManager, configuration);
		
		if(configuration != null){
			// Check and set content-class
			if(configuration.containsKey(CONFIG_CONTENT_CLASS)){
				inputDescription = new DataDescription(configuration.get(CONFIG_CONTENT_CLASS), DataType.ANY);
				
				// Check and set number of channels and sample rate
				try{
					// Check and set sample rate
					if(configuration.containsKey(CONFIG_SAMPLE_RATE)){
						// The sample rate and the channel count share one try block. If the sample
						// rate fails to parse, e.g. "abc", control jumps to the catch and the
						// channel count is never set, not even to its default of 1.
						double samplerate = Double.parseDouble(configuration.get(CONFIG_SAMPLE_RATE));
						inputDescription.setSampleRate(samplerate);
					} else{
						super.getLifeCycleManager().getLogger().log(Level.WARNING, this.getClass().getSimpleName() + ": No samplerate set. Default is 1.0.");
						inputDescription.setSampleRate(1.0);
					}
					
					// Check and set number of channels
					if(configuration.containsKey(CONFIG_NUMBER_OF_CHANNELS)){
						int channels = Integer.parseInt(configuration.get(CONFIG_NUMBER_OF_CHANNELS));
						inputDescription.setNumberOfChannels(channels); 
					} else{
						super.getLifeCycleManager().getLogger().log(Level.WARNING, this.getClass().getSimpleName() + ": No info about number of channels set. Default is 1.");
						inputDescription.setNumberOfChannels(1);
					}
				} catch(NumberFormatException ex){ // Check if conversion could be performed
					super.getLifeCycleManager().getLogger().log(Level.WARNING, this.getClass().getSimpleName() + ": Could not parse parameters to int, respectively double.");
				}
				
				// Check and set the style of the dataviewer.
				if(configuration.containsKey(CONFIG_STYLE)){
					try{
						displayStyle = Integer.parseInt(configuration.get(CONFIG_STYLE));
					} catch(NumberFormatException ex){
						super.getLifeCycleManager().getLogger().log(Level.WARNING, this.getClass().getSimpleName() + ": Could not parse \"CONFIG_STYLE_EVENT\" to int.");
					}
				}
				
				if(configuration.containsKey(CONFIG_AUTO_ADJUST)){
					String autoAdjustStr = configuration.get(CONFIG_AUTO_ADJUST);
					// Only "true" or "false" in any letter case is accepted; any other text
					// throws. A missing key keeps the default of true.
					if(autoAdjustStr.equalsIgnoreCase("true"))
						autoAdjust = true;
					else if(autoAdjustStr.equalsIgnoreCase("false"))
						autoAdjust = false;
					else
						throw new InstantiationException("Cannot parse \"CONFIG_AUTO_ADJUST\" to boolean.");
				}
				
				if(configuration.containsKey(CONFIG_MIN_VALUE)){
					try{
						minValue = Double.parseDouble(configuration.get(CONFIG_MIN_VALUE));
					} catch(NumberFormatException ex){
						throw new InstantiationException("Cannot parse \"CONFIG_MIN_VALUE\" to double.");
					}
				}
				
				if(configuration.containsKey(CONFIG_MAX_VALUE)){
					try{
						maxValue = Double.parseDouble(configuration.get(CONFIG_MAX_VALUE));
					} catch(NumberFormatException ex){
						throw new InstantiationException("Cannot parse \"CONFIG_MAX_VALUE\" to double.");
					}
				}
				
				if(configuration.containsKey(CONFIG_TIME_TO_DISPLAY)){
					try{
						timeToDisplay = Long.parseLong(configuration.get(CONFIG_TIME_TO_DISPLAY));
					} catch(NumberFormatException ex){
						throw new InstantiationException("Cannot parse \"CONFIG_TIME_TO_DISPLAY\" to long.");
					}
				}
				
			} else{
				throw new InstantiationException("No contentclass set.");
			}
		} else{
			throw new InstantiationException("No configuration set.");
		}
	}


	@Override
	public DataDescription[] getInputDescription() {
		// After successful construction inputDescription is never null, because a missing content
		// class throws.
		return new DataDescription[]{inputDescription};
	}
	

	@Override
	protected void configure() {
		// Create viewer and open it.
		if(viewer == null){
			// The viewer builds SWT widgets, so it must be created on the display thread. The null
			// check skips creation once an earlier queued task has assigned the field.
			Display.getDefault().asyncExec(new Runnable() {
				  @Override
				  public void run() {
					  viewer = new DataViewer(displayStyle,
							  				  autoAdjust,
							  				  minValue,
							  				  maxValue,
							  				  timeToDisplay);
					  viewer.open();
				  }
			  });
		}
	}

	@Override
	protected void train() {
	}

	@Override
	protected void processData(final DataEntry data) {
		// Until the queued task in configure has run, viewer is null and the entry is discarded.
		if(viewer != null){
			viewer.draw(data);
		}
	}
	

	@Override
	protected void measure() {
	}


	@Override
	protected void stop() {
		// the viewer is created asynchronously and may not exist yet
		if(viewer != null){
			// The close itself is queued to the display thread, so the window may still be open
			// when this method returns.
			viewer.close();
		}
	}
}
