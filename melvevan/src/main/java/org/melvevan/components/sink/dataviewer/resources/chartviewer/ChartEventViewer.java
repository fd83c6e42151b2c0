/*
 * Plots each DataEvent as a small dot at the vertical middle of the current value range, placed
 * along the sweeping time window that ChartDataViewer manages. For each event, the base draw()
 * calls getTime, then calculateClipping, then drawValues. drawValues records the last event and
 * its dot position. The next calculateClipping call uses that record to blank the strip ahead of
 * the new dot, so older dots from the previous sweep are erased.
 */
package org.melvevan.components.sink.dataviewer.resources.chartviewer;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.melvevan.components.sink.dataviewer.resources.common.Formatter;
import org.melvevan.core.data.DataEvent;

public class ChartEventViewer extends ChartDataViewer<DataEvent> {

    // Event-canvas-dimensions
    private static final int EVENT_RADIUS = 6;
    private static final int CLIPPING_EXTRA = 50;

    private Point lastPosition;
    private DataEvent lastEvent;

    /**
     * Uses the base constructor without a value scale, so auto-adjust starts on, the range is -100
     * to 100 and the window is 7000 ms.
     */
    public ChartEventViewer(Composite parent) {
        super(parent, false);
    }

    @Override
    protected void reset() {
        // nothing to do...
    }

    @Override
    protected double[] isDataStillInBorderValues(DataEvent data) {
        // nothing to do...
        return null;
    }

    @Override
    protected long getTime(DataEvent data) {
        // The time is derived from the samplestamp; for example, a sample rate of 250 gives a 4 ms
        // period, so samplestamp 1000 maps to 4000 ms.
        double periodInMilliSeconds = 1000 / data.getDescription().getSampleRate();
        return (long) (data.getSamplestamp() * periodInMilliSeconds);
    }

    @Override
    protected Rectangle[] calculateClipping(DataEvent data, Point SizeOfDrawingCanvas) {

        // Calculate new positions for current data-object.
        // Therefore the middle of the Y-axis is used here...
        double middleValue = super.getLowerBorderValue()
                + ((super.getUpperBorderValue() - super.getLowerBorderValue()) / 2);
        // A single value is passed, so the result holds exactly one position.
        Point[] positions = super.calculatePositionsFor(new double[] { middleValue }, getTime(data));

        if (lastPosition != null && positions != null && positions.length > 0) {

            // Last event lies within the current canvas pass: clip one continuous block.
            if (getTime(lastEvent) > super.getTimeAtCanvasStart()) {

                // For example, a last dot at x=100 and a new one at x=130 clear x=103 with width
                // 80.
                return new Rectangle[] { new Rectangle(lastPosition.x + EVENT_RADIUS / 2, 0,
                        positions[0].x - lastPosition.x + CLIPPING_EXTRA, SizeOfDrawingCanvas.y) };
            }
            // Current block is till the end of drawingArea, remaining block begins again from
            // canvas start
            return new Rectangle[] {
                    new Rectangle(lastPosition.x + EVENT_RADIUS / 2, 0,
                            SizeOfDrawingCanvas.x - lastPosition.x, SizeOfDrawingCanvas.y),
                    new Rectangle(0, 0, positions[0].x + CLIPPING_EXTRA, SizeOfDrawingCanvas.y) };
        }
        // Before any event has been drawn, lastPosition is null and nothing is cleared.
        return new Rectangle[0];
    }

    @Override
    protected void drawValues(DataEvent data, GC drawingGC, Point SizeOfDrawingCanvas) {
        // Draw
        double middleValue = super.getLowerBorderValue()
                + ((super.getUpperBorderValue() - super.getLowerBorderValue()) / 2);
        Point[] positions = super.calculatePositionsFor(new double[] { middleValue }, getTime(data));
        for (int i = 0; i < positions.length; i++) {
            drawingGC.setBackground(Formatter.getColor(i));
            drawingGC.fillOval(positions[i].x - (EVENT_RADIUS / 2),
                    positions[i].y - (EVENT_RADIUS / 2), EVENT_RADIUS, EVENT_RADIUS);
        }

        // Store position and event information
        lastEvent = data;
        // Stored after drawing, so the next clipping starts right of this dot.
        lastPosition = positions[0];
    }

    @Override
    protected void borderValuesChanged() {
        // nothing to do...
    }

    @Override
    protected void fillCaption(DataEvent data, Caption caption) {
        // The base class calls this only for the first sample.
        caption.addInfo("Content Class:", data.getDescription().getContentClass());
    }
}
