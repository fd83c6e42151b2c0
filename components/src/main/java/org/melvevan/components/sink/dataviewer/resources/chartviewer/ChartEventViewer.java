/*
 * Plots data events as small dots along the time axis, with no value scale and no auto-adjust,
 * each placed at the vertical middle of the border range. Sample stamps are converted to
 * milliseconds. The last event and its dot are remembered, so each new event clears only the
 * stretch from the previous dot to a little past the new one, split in two when the window has
 * wrapped.
 */
package org.melvevan.components.sink.dataviewer.resources.chartviewer;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.melvevan.components.sink.dataviewer.resources.common.Formatter;
import org.melvevan.core.data.DataEvent;

public class ChartEventViewer extends ChartDataViewer<DataEvent>{

	private static final int EVENT_RADIUS = 6;
	/**
	 * Adds 50 pixels of clearing to the right of the new dot.
	 */
	private static final int CLIPPING_EXTRA = EVENT_RADIUS + 44; 
	
	private Point lastPosition;
	private DataEvent lastEvent;
	
	public ChartEventViewer(Composite parent) {
		super(parent, false);		
	}
	
	@Override
	protected void reset() {}
	
	@Override
	protected double[] isDataStillInBorderValues(DataEvent data) {
		return null;
	}

	@Override
	protected long getTime(DataEvent data) {
		// Converts to milliseconds from the sample count and rate: stamp 500 at 250 Hz gives 2000
		// ms.
		return (long) (data.getSamplestamp() * (1000.0/data.getDescription().getSampleRate()));
	}

	@Override
	protected Rectangle[] calculateClipping(DataEvent data, Point newCanvasSize) {
		/* calculate event draw position of the middle border value */
		Point[] currentPosition = super.calculatePositionsFor(
				new double[]{super.getLowerBorderValue() + (super.getUpperBorderValue()  - super.getLowerBorderValue())/2.0},
				getTime(data)
				);
		
		// Nothing is cleared for the first event, since there is no previous dot yet.
		if(lastPosition != null && currentPosition != null
				&& currentPosition.length > 0){			
			
			/* check, if last event lies in the current time span;
			 * otherwise clear up to the right edge and from the left edge
			 */
			if(getTime(lastEvent) > super.getTimeAtCanvasStart()){
				// Same window: clear from just right of the last dot to 50 pixels past the new
				// one.
				return new Rectangle[]{new Rectangle(
						lastPosition.x + (EVENT_RADIUS/2),
						0,
						(currentPosition[0].x - lastPosition.x) + CLIPPING_EXTRA,
						newCanvasSize.y)
						};
			}
			else{
				// Window wrapped: clear from the last dot to the right edge, and from the left
				// edge to 50 pixels past the new dot.
				return new Rectangle[]{
						new Rectangle(lastPosition.x + (EVENT_RADIUS/2), 
								0, 
								newCanvasSize.x - lastPosition.x,
								newCanvasSize.y),
						new Rectangle(0, 
								0, 
								currentPosition[0].x + CLIPPING_EXTRA,
								newCanvasSize.y)
						};			
			}
		}
		else{
			return new Rectangle[0];
		}				
	}

	@Override
	protected void drawValues(DataEvent data, GC canvas, Point canvasSize) {
		/* calculate event draw position of the middle border value and event color */
		Point[] currentPositions = super.calculatePositionsFor(
				new double[]{super.getLowerBorderValue() + (super.getUpperBorderValue()  - super.getLowerBorderValue())/2.0},
				getTime(data)
				);
		/* draw new events */
		for (int i = 0; i < currentPositions.length; i++) {			
			// Only one position is computed, so the dot always gets color index 0.
			canvas.setBackground(Formatter.getColor(i));
			canvas.fillOval((currentPositions[i].x-(EVENT_RADIUS/2)), 
					(currentPositions[i].y-(EVENT_RADIUS/2)), 
					EVENT_RADIUS, 
					EVENT_RADIUS);
		}
		
		// Kept for the next clipping calculation.
		lastEvent = data;
		lastPosition = currentPositions[0];
	}

	@Override
	protected void borderValuesChanged() {}

	@Override
	protected void fillCaption(DataEvent data, Caption caption) {
		caption.addInfo("Content Class:", data.getDescription().getContentClass());
	}	
	
} // ChartEventViewer
