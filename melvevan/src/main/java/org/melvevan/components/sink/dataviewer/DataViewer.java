/*
 * Builds an SWT window with one tab per selected chart kind and routes incoming data entries to
 * the matching chart. The constructors store the display-style bit flags and chart parameters,
 * then build the shell and tabs at once, so they must run on the SWT display thread. The draw,
 * open and close methods each queue their work with asyncExec on the default Display, so other
 * threads can call them. The chart fields are shared between construction and draw: a field stays
 * null when its tab was not selected, and draw then drops that kind of entry.
 */
package org.melvevan.components.sink.dataviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.melvevan.components.sink.dataviewer.resources.chartviewer.ChartEventViewer;
import org.melvevan.components.sink.dataviewer.resources.chartviewer.ChartSignalViewer;
import org.melvevan.components.sink.dataviewer.resources.chartviewer.ChartValueViewer;
import org.melvevan.config.ConstantsDesktop;
import org.melvevan.core.data.DataEntry;
import org.melvevan.core.data.DataEvent;
import org.melvevan.core.data.DataSignal;
import org.melvevan.core.data.DataValue;

public class DataViewer {
	
	// Variables: Styles of displayed information
	public static final int SIGNAL	= 1;
	/**
	 * The styles are distinct bits so they can be OR-combined, e.g. VALUE | EVENT = 6 selects both
	 * the value and event tabs.
	 */
	public static final int VALUE	= 2;
	public static final int EVENT	= 4;
	private int displayStyle;
	
	// Variables: Parameters for the chartviewers
	private boolean autoAdjust	= true;
	private double minValue		= -100;
	private double maxValue		= 100;
	/**
	 * Passed unchanged to the signal and value charts together with the min/max range and the
	 * autoAdjust flag; the event chart takes none of these parameters.
	 */
	private long timeToDisplay	= 7000;
	
	// Variables: Widgets
	Display display = Display.getDefault();
	private Shell shell;
	private TabFolder tabFolder;
	private ChartSignalViewer chartSignalViewer;
	private ChartEventViewer chartEventViewer;
	private ChartValueViewer chartValueViewer;
	
	// Constructor
	public DataViewer(int displayStyle){
		this.displayStyle = displayStyle;
		this.generateWidgets();
	}
	
	
	public DataViewer(int displayStyle,
					  boolean autoAdjust,
					  double minValue,
					  double maxValue,
					  long timeToDisplay){
		this.displayStyle = displayStyle;
		this.autoAdjust = autoAdjust;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.timeToDisplay = timeToDisplay;
		this.generateWidgets();
	}


	/*******************************************
	 * 	SWT stuff: Widgets
	 ******************************************/
	/**
	 * Initializes the swt-widgets.
	 */
	private void generateWidgets(){
		// Create new shell. Set text, size and borderstyle
		shell = new Shell(this.display,
						  SWT.SHELL_TRIM);
		shell.setText("melveVan AdvancedViewer");
		shell.setSize(800, 600);
		// The icon Image holds an operating-system resource, so the Dispose listener below frees
		// it when the shell is disposed.
		shell.setImage(new Image(display, ConstantsDesktop.IMAGE_PATH + "melveVan.ico"));
		shell.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				shell.getImage().dispose();
			}
		});
		shell.setLayout(new FillLayout());
		
		// Create Tabs
		tabFolder = new TabFolder(shell, SWT.NONE);
		tabFolder.setLocation(this.shell.getClientArea().x, this.shell.getClientArea().y);
		
		// A style of 0 creates no tabs. Any value without a matching case, e.g. 8, reaches the
		// default branch and leaves the tab folder empty.
		if(displayStyle != 0){
			switch(displayStyle){
			case SIGNAL: this.generateSignalTab();
					break;
			case VALUE: this.generateValueTab();
					break;
			case SIGNAL | VALUE: this.generateSignalTab();
					this.generateValueTab();
					break;
			case EVENT: this.generateEventTab();
					break;
			case SIGNAL | EVENT: this.generateSignalTab();
					this.generateEventTab();
					break;
			// The tabs appear in creation order, so for style 6 the Event tab comes before the
			// Value tab. For style 7 the order is Signal, Event, Value.
			case VALUE | EVENT: this.generateEventTab();
					this.generateValueTab();
					break;
			case SIGNAL | VALUE | EVENT: this.generateSignalTab();
					this.generateEventTab();
					this.generateValueTab();
					break;
			default:
					break;
			}
		}
	}
	
	/**
	 * Creates a new signal tab and fills it with a ChartViewer.
	 */
	private void generateSignalTab(){
		// Create a Tab
		TabItem signalTabItem = new TabItem(tabFolder, SWT.NONE);
		signalTabItem.setText("Signal View");
		
		// Create a chartviewer
		chartSignalViewer = new ChartSignalViewer(tabFolder,
												  this.autoAdjust,
												  this.minValue,
												  this.maxValue,
												  this.timeToDisplay);
		
		// Fill tab
		signalTabItem.setControl(chartSignalViewer);
	}
	
	/**
	 * Creates a new value tab and fills it with a ChartViewer.
	 */
	private void generateValueTab(){
		// Create a Tab
		TabItem valueTabItem = new TabItem(tabFolder, SWT.NONE);
		valueTabItem.setText("Value View");
				
		// Create a chartviewer
		this.chartValueViewer = new ChartValueViewer(tabFolder,
													 this.autoAdjust,
													 this.minValue,
													 this.maxValue,
													 this.timeToDisplay);
				
		// Fill tab
		valueTabItem.setControl(this.chartValueViewer);
	}
	
	/**
	 * Creates a new event tab and fills it with a ChartEventViewer.
	 */
	private void generateEventTab(){
		// Create a tab.
		TabItem eventTabItem = new TabItem(tabFolder, SWT.NONE);
		eventTabItem.setText("Event View");
		
		// Create chartviewer
		this.chartEventViewer = new ChartEventViewer(tabFolder);
		
		// Fill tab
		eventTabItem.setControl(this.chartEventViewer);
	}

	
	/*******************************************
	 * Public methods: Drawing
	 ******************************************/
	/**
	 * Draws data to the corresponding tab/viewer.
	 * @param data data to be drawn.
	 */
	public void draw(final DataEntry data){
		// The dispatch runs later on the display thread. Each viewer is checked for null because
		// only the tabs selected by displayStyle exist. It is checked for disposal because closing
		// the window disposes the charts while queued draws may still be pending.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				if(data instanceof DataSignal){
					if(chartSignalViewer != null && !chartSignalViewer.isDisposed()){
						chartSignalViewer.draw((DataSignal)data);
					}
				} else if(data instanceof DataEvent){
					if(chartEventViewer != null && !chartEventViewer.isDisposed()){
						chartEventViewer.draw((DataEvent)data);
					}
				} else if(data instanceof DataValue){
					if(chartValueViewer != null && !chartValueViewer.isDisposed()){
						chartValueViewer.draw((DataValue)data);
					}
				}				
			}
	    });
	}
	
	/**
	 * Shows the shell.
	 */
	public void open(){
		Display.getDefault().asyncExec(new Runnable() {
			  @Override
			  public void run() {
				  // Unlike close, this checks only for null, so open must be queued before the
				  // shell is disposed.
				  if(shell != null){
					  shell.open();
				  }
			  }
		  });
	}
	
	public void close(){
		Display.getDefault().asyncExec(new Runnable() {
			  @Override
			  public void run() {
				  // The isDisposed check keeps a repeated close, or a close after the user has
				  // shut the window, from touching a disposed shell.
				  if(shell != null && !shell.isDisposed()){
					  shell.close();
					  shell.dispose();
				  }
			  }
		  });
	}
}
