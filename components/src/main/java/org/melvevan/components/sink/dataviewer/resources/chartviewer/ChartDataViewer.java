/*
 * Draws a time chart of incoming data entries. Each draw call maps an entry's time to an x
 * position within a fixed-length time window and its values to y positions between a lower and an
 * upper border, then lets a subclass clear and paint only the affected regions on a persistent
 * canvas. Once time passes the end of the window, the window start jumps forward by whole window
 * lengths, so drawing wraps back to the left edge. Border changes, whether from auto-adjust or the
 * optional value scale, first rescale the image already drawn. Toolbar options pause drawing and
 * toggle auto-adjust, scale markers and the caption; the mouse wheel changes the window length.
 */
package org.melvevan.components.sink.dataviewer.resources.chartviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.wb.swt.SWTResourceManager;
import org.melvevan.components.sink.dataviewer.resources.DataViewer;
import org.melvevan.components.sink.dataviewer.resources.common.DropDownMenu;
import org.melvevan.components.sink.dataviewer.resources.common.Option;
import org.melvevan.components.sink.dataviewer.resources.common.OptionSelectedListener;
import org.melvevan.components.sink.dataviewer.resources.common.ValueScale;
import org.melvevan.components.sink.dataviewer.resources.common.ValueScaleListener;
import org.melvevan.core.data.DataEntry;

public abstract class ChartDataViewer<DataType extends DataEntry> extends DataViewer<DataType> {
	
	/* basic color defines for the chart viewers */
	private Color COLOR_BACKGROUND = SWTResourceManager.getColor(75, 75, 75);	
	
	/* flags for gui components */
	private boolean displayScale;
	/**
	 * Flipped by the Show Caption option: true while the caption has a height of 125, false while
	 * its height is 0.
	 */
	private boolean displayCaption;
	
	/* flag, if auto adjustment is enabled */
	private boolean autoAdjust;
	/* flag indicating, if the drawing is paused */
	private boolean paused;	

	/* flag indicating, if first sample of incoming 
	 * data is processed
	 */
	private boolean firstSample;
	
	/* lower border value */
	private double lowerBorderValue;
	/* upper border value */
	private double upperBorderValue;
	
	
	/* time in ms the chart viewer should display */
	private long timeToDisplay = 7000;
	/* time elapsed since the drawing starts.
	 * Updated first, when first sample 
	 * has been arrived
	 * */
	private long timeElapsed = 0;
	/* internal time at the start of the drawing area */
	private long timeAtCanvasStart = 0;
	
	private ToolBar optionPanel;
	private InfoBar infoBar;
	private Caption caption;
	private ValueScale vsScale;
	private Canvas canvas;
	/**
	 * Drawing context kept open on the canvas for all painting, so drawn content persists until it
	 * is filled over; it is replaced on every resize and disposed with the canvas.
	 */
	private GC canvasGC;
	
	/**
	 * Default setup: auto-adjust on, borders from -100 to 100 and a 7000 ms window.
	 */
	ChartDataViewer(Composite parent, boolean displayScale){
		super(parent, SWT.NONE);	
		this.displayScale = displayScale;
		displayCaption = false;
		autoAdjust = true;
		firstSample = true;
		this.lowerBorderValue = -100.0;
		this.upperBorderValue = 100.0;
		this.timeToDisplay = 7000;
		generateWidgets();
	}

	public ChartDataViewer(Composite parent, boolean displayScale, boolean autoAdjust, double minValue, double maxValue, long timeToDisplay){
		super(parent, SWT.NONE);
		
		this.displayScale = displayScale;		
		displayCaption = false;
				
		this.autoAdjust = autoAdjust;
		firstSample = true;
		this.lowerBorderValue = minValue;
		this.upperBorderValue = maxValue;
		this.timeToDisplay = timeToDisplay;
		generateWidgets();
	}		
	
	/**
	 * Builds the form layout: toolbar on top, caption at the bottom with zero height, info bar
	 * just above it, an optional 75-pixel value scale on the left, and the canvas filling the
	 * rest.
	 */
	private void generateWidgets(){
		this.setLayout(new FormLayout());
		this.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		optionPanel = new ToolBar(this, SWT.NONE);
		FormData fd_optionPanel = new FormData();
		fd_optionPanel.top = new FormAttachment(0);
		fd_optionPanel.left = new FormAttachment(0);
		fd_optionPanel.right = new FormAttachment(100);
		optionPanel.setLayoutData(fd_optionPanel);
						
		DropDownMenu menu = new DropDownMenu(optionPanel, "Options", "Options");
		final Option optionPaused = new Option(menu, SWT.CHECK);
		optionPaused.setText("Pause");
		optionPaused.addSelectionListener(new OptionSelectedListener() {			
			@Override
			public void optionSelected(boolean isSelected) {
				paused = isSelected;
				// Resuming clears the canvas and starts a new window at the latest elapsed time,
				// because entries that arrived while paused were never drawn.
				if(!isSelected){
					resetDataViewer();
				}				
			}
		});		
		final Option optionAutoAdjust = new Option(menu, SWT.CHECK);
		optionAutoAdjust.setText("Auto-Adjust");
		optionAutoAdjust.setSelected(autoAdjust);
		optionAutoAdjust.addSelectionListener(new OptionSelectedListener() {			
			@Override
			public void optionSelected(boolean isSelected) {
				autoAdjust = isSelected;
				// The scale accepts manual edits only while auto-adjust is off; its value listener
				// below also ignores changes while auto-adjust is on.
				if(vsScale != null){
					vsScale.setEditable(!isSelected);
				}
			}
		});
		Option optionDisplayMarker = new Option(menu, SWT.CHECK);
		optionDisplayMarker.setText("Display Marker On Scale");
		optionDisplayMarker.setSelected(false);
		optionDisplayMarker.addSelectionListener(new OptionSelectedListener() {			
			@Override
			public void optionSelected(boolean isSelected) {
				if(vsScale != null){
					vsScale.displayMarker(isSelected);
				}
			}
		});		
		
		Option optionCaption = new Option(optionPanel, SWT.CHECK);
		optionCaption.setText("Show Caption");
		optionCaption.addSelectionListener(new OptionSelectedListener() {			
			@Override
			public void optionSelected(boolean isSelected) {
				// The toggle flips its own flag instead of reading isSelected; the caption field
				// is read at event time, after it has been created further down.
				if(displayCaption){
					displayCaption = false;
					((FormData)caption.getLayoutData()).height = 0;
					layout();
				}
				else{
					displayCaption = true;
					((FormData)caption.getLayoutData()).height = 125;
					layout();
				}				
			}
		});
		
		caption = new Caption(this);
		FormData fd_caption = new FormData();
		fd_caption.bottom = new FormAttachment(100);
		fd_caption.left = new FormAttachment(0);
		fd_caption.right = new FormAttachment(100);		
		fd_caption.height = 0;
		caption.setLayoutData(fd_caption);
		
		infoBar = new InfoBar(this);
		FormData fd_infoBar = new FormData();
		// The info bar sits directly above the caption, so showing the caption pushes the info bar
		// and the bottom of the canvas upward.
		fd_infoBar.bottom = new FormAttachment(caption);
		fd_infoBar.left = new FormAttachment(0);
		fd_infoBar.right = new FormAttachment(100);
		infoBar.setLayoutData(fd_infoBar);
		infoBar.updateTimeSpanLabel(timeToDisplay);
		
		
		
		if(displayScale){
			vsScale = new ValueScale(this, SWT.VERTICAL, 1, lowerBorderValue, upperBorderValue);			
			FormData fd_vsScale = new FormData();
			fd_vsScale.top = new FormAttachment(optionPanel, 0, SWT.BOTTOM);
			fd_vsScale.left = new FormAttachment(0);
			fd_vsScale.width = 75;
			fd_vsScale.bottom = new FormAttachment(infoBar);
			vsScale.setLayoutData(fd_vsScale);
			vsScale.setEditable(!autoAdjust);
			vsScale.displayMarker(false);
			vsScale.addValueListener(new ValueScaleListener() {	
				@Override
				public void valuesChanged() {
					// Only manual edits that actually differ from the current borders trigger a
					// rescale.
					if(!autoAdjust){
						double newLowerBorderValue = vsScale.getLowerValue();
						double newUpperBorderValue = vsScale.getUpperValue();
						if(newLowerBorderValue != getLowerBorderValue()
								|| newUpperBorderValue != getUpperBorderValue()){
							adjustBorderValues(newLowerBorderValue, newUpperBorderValue);
						}					
					}
				}
			});
		}
					
		canvas = new Canvas(this, SWT.NONE);
		canvas.setBackground(COLOR_BACKGROUND);		
		canvas.setLayout(new FormLayout());
		FormData fd_canvas = new FormData();		
		if(vsScale != null){
			fd_canvas.left = new FormAttachment(vsScale, 0, SWT.BOTTOM);
		}
		else{
			fd_canvas.left = new FormAttachment(0);
		}
		fd_canvas.top = new FormAttachment(optionPanel, 0, SWT.BOTTOM);		
		fd_canvas.bottom = new FormAttachment(infoBar, 0, SWT.TOP);
		fd_canvas.right = new FormAttachment(100);
		canvas.setLayoutData(fd_canvas);
		
		//Chart canvas GC set up
        canvasGC = new GC(canvas, 256);		
		
		canvas.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_CROSS));
		canvas.addMouseWheelListener(new MouseWheelListener() {				
			@Override
			public void mouseScrolled(MouseEvent event) {
				
	    		long MIN_TIME_TO_DISPLAY = 500;
	    		long timeToChangeBy = 500;
				
				// The wheel count is divided by 3 with integer division and negated, so each 3
				// units upward shrink the window by 500 ms and each 3 downward grow it; a count of
				// 3 at 7000 ms gives 6500 ms. A change that would drop below 500 ms is ignored,
				// while counts under 3 in magnitude change nothing but still reset the view.
				if((timeToDisplay + (((event.count / 3) * -1) * timeToChangeBy)) >= MIN_TIME_TO_DISPLAY){
					timeToDisplay += ((event.count / 3) * -1) * timeToChangeBy;
					infoBar.updateTimeSpanLabel(timeToDisplay);
					// A new window length shifts every x position, so the canvas is cleared and a
					// new window starts.
					resetDataViewer();					
				}
			}
		});
		canvas.addMouseMoveListener(new MouseMoveListener() {				
			@Override
			public void mouseMove(MouseEvent event) {
				if(vsScale != null && !vsScale.isDisposed()){
					// Mirrors the pointer's y position on the value scale as a marker.
					vsScale.setMarker(event.y);
				}
			}
		});		
		
		canvas.addListener(SWT.MouseDown, new Listener() {						
			@Override
			public void handleEvent(Event event) {
				canvas.setFocus();
			}
		});		
	  	canvas.addListener(SWT.Resize, new Listener() {
	  		@Override
			public void handleEvent(Event event) {
				// The context is recreated for the resized canvas, and drawing restarts from a
				// cleared canvas.
				canvasGC.dispose();
				canvasGC = new GC(canvas, 256);
	  			resetDataViewer();
			}
		});

		canvas.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				canvasGC.dispose();
			}
		});
		
	  	// Gives the caption's channel pane the canvas background, so channel colors look the same
	  	// as on the chart.
	  	caption.setCaptionColor(canvas.getBackground());
	}
	
	
	/**
	 * Clears the whole canvas and moves the window start to the last elapsed time, so the next
	 * entry draws at the left edge; the subclass then drops its own drawing state.
	 */
	private void resetDataViewer(){		
		canvasGC.setBackground(COLOR_BACKGROUND);
		canvasGC.fillRectangle(0, 0, canvas.getSize().x, canvas.getSize().y);	
		timeAtCanvasStart = timeElapsed;
		reset();
	}	
				
	/**
	 * Finds where the old borders fall within the new range, copies the current image, clears the
	 * canvas and redraws the copy stretched between those two y positions. Example: old borders
	 * -100..100, new -200..200, height 400; old upper maps to 300 of 400, y 100, old lower to 100
	 * of 400, y 300, so the image is squeezed into rows 100 to 300. If that band has no positive
	 * height, the canvas is left as it is. The borders, the scale and the subclass are updated
	 * after that.
	 */
	protected void adjustBorderValues(double newLowerBorderValue, double newUpperBorderValue){				
		
		canvasGC.setBackground(COLOR_BACKGROUND);
		
		Point canvasSize = canvas.getSize();
		
		double newSpan = (newUpperBorderValue - newLowerBorderValue);		
		
		double oldUpperBorderValueTranslatedToNewSpan = upperBorderValue - newLowerBorderValue;
		// Dividing by span/100 and then by 100 yields the plain fraction of the new span, 0 at the
		// new lower border and 1 at the new upper one.
		double oldUpperBorderValuesPercentOfNewSpan = (oldUpperBorderValueTranslatedToNewSpan
				/ (newSpan/100.0)/100.0);		
		int oldUpperBorderValueYPos = canvasSize.y - ((int)(canvasSize.y * oldUpperBorderValuesPercentOfNewSpan));		
		
		double oldLowerBorderValueTranslatedToNewSpan = lowerBorderValue - newLowerBorderValue;
		double oldLowerBorderValuesPercentOfNewSpan = (oldLowerBorderValueTranslatedToNewSpan
							/ (newSpan/100.0)/100.0);
		int oldLowerBorderValueYPos = canvasSize.y - ((int)(canvasSize.y * oldLowerBorderValuesPercentOfNewSpan));
						
		if((oldLowerBorderValueYPos - oldUpperBorderValueYPos) > 0){
			
			Image oldCanvas = new Image(getDisplay(), canvasSize.x, canvasSize.y);
			canvasGC.copyArea(oldCanvas, 0, 0);			
			canvasGC.fillRectangle(0, 0, canvasSize.x, canvasSize.y);
			canvasGC.drawImage(oldCanvas, 0, 0, canvasSize.x, canvasSize.y, 0, oldUpperBorderValueYPos,
					canvasSize.x, oldLowerBorderValueYPos-oldUpperBorderValueYPos);						
			oldCanvas.dispose();
		}
		
		lowerBorderValue = newLowerBorderValue;
		upperBorderValue = newUpperBorderValue;
		
		if(displayScale && vsScale != null && !vsScale.isDisposed()){
			vsScale.setValues(lowerBorderValue, upperBorderValue);
		}
		
		borderValuesChanged();
	}	
	
	/**
	 * Returns one point per value, all sharing the x given by the time: x = width * (time - window
	 * start) / window length, and y = height - height * (value - lower) / (upper - lower).
	 * Example: width 700, a 7000 ms window and 3500 ms into it give x 350; value 0 with borders
	 * -100..100 and height 200 gives y 100. Values outside the borders land above or below the
	 * canvas.
	 */
	protected Point[] calculatePositionsFor(double[] values, long time){
				
		long timeRelativeToCanvasStart = time - timeAtCanvasStart;
		
		Point[] positions = new Point[values.length];
		Point canvasSize = canvas.getSize();			
		
		double percentOfTimeSpanToDisplay = timeRelativeToCanvasStart / (timeToDisplay/100.0)/100.0;		
		
		int xPos = (int) (canvasSize.x * percentOfTimeSpanToDisplay);				
		
		for (int i = 0; i < values.length; i++) {
			double valueSpanToDisplay = upperBorderValue - lowerBorderValue;		
			
			double valueTranslatedToSpan = values[i] - lowerBorderValue;			
			
			double percentOfValueSpanToDisplay = (valueTranslatedToSpan / (valueSpanToDisplay/100.0)/100.0);		
			
			int yPos = canvasSize.y - ((int)(canvasSize.y * percentOfValueSpanToDisplay));					
			
			positions[i] = new Point(xPos, yPos);
		}
		
		return positions;
	}
	

	@Override
	public void draw(DataType data) {
		
		// The caption is filled from the first entry only.
		if(firstSample){
			fillCaption(data, caption);
			firstSample = false;
		}
		
		/* update time elapsed */
		timeElapsed = getTime(data);
		
		/* is data still shown in the given time span interval? */
		while((timeAtCanvasStart + timeToDisplay) < timeElapsed){
			// Advances by whole window lengths until the window holds the entry: start 0, window
			// 7000 and time 15000 move the start to 14000. Nothing is cleared here; subclass
			// clipping paints over older drawing.
			timeAtCanvasStart += timeToDisplay;
		}
		
		// Time and window bookkeeping continue while paused; only painting stops.
		infoBar.updateTimeLabel(timeElapsed);
		
		if(!paused){
			
			/* auto adjustment of lower and upper border value
			 * if enabled
			 */
			if(autoAdjust){
				// A subclass returns null, or any array not of length two, when no border change
				// is needed.
				double[] newBorderValues = isDataStillInBorderValues(data);
				if(newBorderValues != null && newBorderValues.length == 2){
					adjustBorderValues(newBorderValues[0], newBorderValues[1]);			
				}
			}
						
			/* calculate clipping area's and clear old data */
			canvasGC.setBackground(COLOR_BACKGROUND);
			// The subclass picks which rectangles to wipe before painting, so older data outside
			// them stays visible.
			Rectangle[] clippingAreas = calculateClipping(data, canvas.getSize());
			
			for (Rectangle clippingArea : clippingAreas) {
				canvasGC.fillRectangle(clippingArea);
			}
			
			/* draw current data */
			drawValues(data, canvasGC, canvas.getSize());
		}		
				
	}		
	
	//GETTERS
	
	public double getUpperBorderValue() {
		return upperBorderValue;
	}	
	
	public double getLowerBorderValue() {
		return lowerBorderValue;
	}	

	public long getTimeToDisplay() {
		return timeToDisplay;
	}	

	public long getTimeElapsed() {
		return timeElapsed;
	}	

	public long getTimeAtCanvasStart() {
		return timeAtCanvasStart;
	}		
	
	//ABSTRACT METHODS
	
	protected abstract double[] isDataStillInBorderValues(DataType data);
	/**
	 * Entry time on the same scale as the window length, since draw compares and offsets the two
	 * directly.
	 */
	protected abstract long getTime(DataType data);
	/**
	 * Rectangles filled with the background before drawValues runs.
	 */
	protected abstract Rectangle[] calculateClipping(DataType data, Point newCanvasSize);
	protected abstract void drawValues(DataType data, GC canvas, Point canvasSize);
	protected abstract void borderValuesChanged();
	/**
	 * Called after every full clear, so a subclass can discard state tied to the old canvas
	 * content.
	 */
	protected abstract void reset();
	protected abstract void fillCaption(DataType data, Caption caption);

} // ChartDataViewer
