package org.melvevan.components.sink.dataviewer.resources.chartviewer;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.melvevan.components.sink.dataviewer.resources.common.Formatter;
import org.melvevan.core.data.DataValue;

/**
 * Chart viewer for values: draws the values of each DataValue as dots, one colour a channel,
 * at the time of its samplestamp.
 */
public class ChartValueViewer extends ChartDataViewer<DataValue> {

    // Value-canvas-dimensions
    private static final int VALUE_RADIUS = 6;
    private static final int CLIPPING_EXTRA = 50;

    private Point lastPosition;
    private DataValue lastValue;

    /**
     * Creates the chart viewer with a value scale.
     * 
     * @param parent
     *            Parent Composite.
     * @param autoAdjust
     *            Auto adjust.
     * @param lowerBorderValue
     *            Lower border value to start from.
     * @param upperBorderValue
     *            Upper border value to start from.
     * @param timeToDisplay
     *            Time window to display on canvas.
     */
    public ChartValueViewer(Composite parent, boolean autoAdjust, double lowerBorderValue,
            double upperBorderValue, long timeToDisplay) {

        super(parent, true, autoAdjust, lowerBorderValue, upperBorderValue, timeToDisplay);
    }

    @Override
    protected long getTime(DataValue data) {
        double periodInMilliSeconds = 1000 / data.getDescription().getSampleRate();
        // As for events, the samplestamp times the period; e.g. samplestamp 500 at 100 Hz lies at
        // 5000 ms.
        return (long) (data.getSamplestamp() * periodInMilliSeconds);
    }

    @Override
    protected Rectangle[] calculateClipping(DataValue data, Point SizeOfDrawingCanvas) {

        Point[] positions = super.calculatePositionsFor(data.getDataValue(), getTime(data));

        // Nothing is clipped until a value with a channel has been drawn. A last value before the
        // canvas start means the pass wrapped; e.g. last at x 960 and new at 20 on a 1000 px
        // canvas give blocks from 963, 40 wide, and from 0, 70 wide.
        if (lastPosition != null && positions.length > 0) {

            // Last value lies within the current canvas pass: clip one continuous block.
            if (getTime(lastValue) > super.getTimeAtCanvasStart()) {

                // The block is measured on the first channel only, from just right of the last dot
                // to CLIPPING_EXTRA past the new one.
                return new Rectangle[] { new Rectangle(lastPosition.x + VALUE_RADIUS / 2, 0,
                        positions[0].x - lastPosition.x + CLIPPING_EXTRA, SizeOfDrawingCanvas.y) };
            }
            // Clip till the end of the drawing area and again from the canvas start.
            return new Rectangle[] {
                    new Rectangle(lastPosition.x + VALUE_RADIUS / 2, 0,
                            SizeOfDrawingCanvas.x - lastPosition.x, SizeOfDrawingCanvas.y),
                    new Rectangle(0, 0, positions[0].x + CLIPPING_EXTRA, SizeOfDrawingCanvas.y) };
        }
        return new Rectangle[0];
    }

    @Override
    protected void drawValues(DataValue data, GC drawingGC, Point SizeOfDrawingCanvas) {
        Point[] positions = super.calculatePositionsFor(data.getDataValue(), getTime(data));
        for (int i = 0; i < positions.length; i++) {
            drawingGC.setBackground(Formatter.getColor(i));
            drawingGC.fillOval(positions[i].x - (VALUE_RADIUS / 2),
                    positions[i].y - (VALUE_RADIUS / 2), VALUE_RADIUS, VALUE_RADIUS);
        }

        // Store position and value information
        if (positions.length > 0) {
            // An empty value array draws nothing and keeps the stored dot, so the next clipping
            // still starts at the last dot drawn.
            lastValue = data;
            lastPosition = positions[0];
        }
    }

    @Override
    protected void reset() {
        // After a reset nothing is clipped until a new value is drawn.
        this.lastPosition = null;
        this.lastValue = null;
    }

    @Override
    protected void borderValuesChanged() {
        // nothing to do: only the time of the last value is needed for clipping.
    }

    @Override
    protected void fillCaption(DataValue data, Caption caption) {
        caption.addInfo("Content Class:", data.getDescription().getContentClass());
        caption.addInfo("Unit: ", data.getDescription().getUnit());

        String[] names = data.getDescription().getNamesOfChannels();
        // Channels are counted from the values, not the description; unnamed ones get a
        // placeholder so colour index i stays with channel i.
        for (int i = 0; i < data.getDataValue().length; i++) {
            if (names != null && i < names.length && names[i] != null && !names[i].isEmpty()) {
                caption.addChannel(names[i], Formatter.getColor(i));
            } else {
                caption.addChannel("[No descriptive name given.]", Formatter.getColor(i));
            }
        }
    }

    @Override
    protected double[] isDataStillInBorderValues(DataValue data) {

        // As the signal viewer: a value beyond the scale widens it, with 10 to spare.
        double lower = this.getLowerBorderValue();
        double upper = this.getUpperBorderValue();
        for (double value : data.getDataValue()) {
            lower = value < lower ? value - 10.0 : lower;
            upper = value > upper ? value + 10.0 : upper;
        }
        // Borders only change when a value lay outside, so comparing them tells whether to widen;
        // e.g. lower 0 and value -5 give -15.
        if (lower != this.getLowerBorderValue() || upper != this.getUpperBorderValue()) {
            return new double[] { lower, upper };
        }
        return null;
    }
}
