package org.melvevan.components.sink.dataviewer.resources.chartviewer;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.melvevan.components.sink.dataviewer.resources.common.Formatter;
import org.melvevan.core.data.DataSignal;

/**
 * Chart viewer for signals: each channel is a line from the previous block's position to the
 * current one, one colour a channel.
 */
public class ChartSignalViewer extends ChartDataViewer<DataSignal> {

    private static final int MIN_CLIPPING_WIDTH = 50;
    private DataSignal lastSignal;
    private Point[] lastPositions;

    public ChartSignalViewer(Composite parent, boolean autoAdjust, double lowerBorderValue,
            double upperBorderValue, long timeToDisplay) {

        super(parent, true, autoAdjust, lowerBorderValue, upperBorderValue, timeToDisplay);
    }

    @Override
    protected long getTime(DataSignal data) {
        // The time of a signal sample is the elapsed time plus one sample period,
        // independent of the samplestamp received.
        double periodInMilliSeconds = 1000 / data.getDescription().getSampleRate();
        // Time thus follows the elapsed time of the chart, not the samplestamp; e.g. 2000 ms
        // elapsed at 250 Hz gives 2004 ms.
        return (long) (super.getTimeElapsed() + periodInMilliSeconds);
    }

    @Override
    protected Rectangle[] calculateClipping(DataSignal data, Point SizeOfDrawingCanvas) {

        // Check if signal-block has to be broked due to width of canvas.
        if (lastPositions != null && lastPositions.length > 0) {

            // Time span of 50 sample periods.
            double timeSpanInMilliSeconds = 1000 / data.getDescription().getSampleRate() * 50.0;
            // The next three steps give the span as a fraction of timeToDisplay; e.g. 200 ms of
            // 10000 ms is 0.02, so 20 px on a 1000 px canvas, then raised to 50.
            double xAxisOnePercent = super.getTimeToDisplay() / 100.0;
            double percentOfTimeScope = timeSpanInMilliSeconds / (xAxisOnePercent);
            percentOfTimeScope = percentOfTimeScope / 100.0;
            int clippingWidth = (int) (SizeOfDrawingCanvas.x * percentOfTimeScope);

            // Clipping should have at least MIN_CLIPPING_WIDTH
            if (clippingWidth < MIN_CLIPPING_WIDTH) {
                clippingWidth = MIN_CLIPPING_WIDTH;
            }

            // A block passing the right edge is split; e.g. last at x 980, width 50, canvas 1000
            // give one block from 981, 20 wide, and one from 0, 30 wide.
            if ((lastPositions[0].x + clippingWidth) > SizeOfDrawingCanvas.x) {

                // Seperate blocking here for display - since it reached end of graphic
                // area.
                return new Rectangle[] {
                        new Rectangle(lastPositions[0].x + 1, 0,
                                SizeOfDrawingCanvas.x - lastPositions[0].x, SizeOfDrawingCanvas.y),
                        new Rectangle(0, 0,
                                (lastPositions[0].x + clippingWidth) - SizeOfDrawingCanvas.x,
                                SizeOfDrawingCanvas.y) };

            } else {
                // Normal block - width of last plus new block added until end of graphic area
                // reached.
                return new Rectangle[] { new Rectangle(lastPositions[0].x + 1, 0,
                        clippingWidth, SizeOfDrawingCanvas.y) };
            }
        }
        // Nothing drawn since the last reset, so there is nothing to clip.
        return new Rectangle[0];
    }

    @Override
    protected void drawValues(DataSignal data, GC drawingGC, Point SizeOfDrawingCanvas) {

        // Calculate the positions of signal data depending on the shown time-scope
        Point[] positions = super.calculatePositionsFor(data.getDataValue(), this.getTime(data));
        // If there was any valid data object received so far...
        if (positions != null && positions.length > 0) {

            // Only draw if the position lies inside the canvas
            if (positions[0].x > 0 && positions[0].x < SizeOfDrawingCanvas.x) {
                // The first block after a reset is only stored, as a line needs two points.
                if (lastSignal != null && lastPositions != null) {
                    // Draw
                    for (int i = 0; i < lastPositions.length && i < positions.length; i++) {
                        // The loop stops at the shorter array, so when the channel count changes
                        // only the shared channels are joined.
                        drawingGC.setForeground(Formatter.getColor(i));
                        drawingGC.drawLine(lastPositions[i].x, lastPositions[i].y, positions[i].x,
                                positions[i].y);
                    }
                } // end if lastData was not null...

                // Store position and signal information
                lastSignal = data;
                // Only blocks inside the canvas are stored; a block outside clears the state, so
                // the next block inside starts a new line instead of joining the old one.
                lastPositions = positions;

            } else {
                // Drawing draws nothing...
                reset();
            } // end if x-position is gt. 0 and lt. size of canvasGC.
        } // end if any valid data at all...
    }

    @Override
    protected void reset() {
        // Without stored positions the next block is not joined to the previous one.
        this.lastPositions = null;
        this.lastSignal = null;
    }

    @Override
    protected void borderValuesChanged() {
        if (lastSignal != null) {
            // Stored pixels belong to the old scale; recomputing them keeps the next line joined
            // at the right height. getTime reads the current elapsed time, not the time the block
            // was drawn.
            this.lastPositions = calculatePositionsFor(lastSignal.getDataValue(),
                    getTime(lastSignal));
        }
    }

    @Override
    protected void fillCaption(DataSignal data, Caption caption) {
        caption.addInfo("Number of Channels: ",
                Integer.toString(data.getDescription().getNumberOfChannels()));
        caption.addInfo("Unit: ", data.getDescription().getUnit());
        caption.addInfo("Baseline Value: ", Integer.toString(data.getDescription().getBaseLine()));
        caption.addInfo("LSB Value: ", Double.toString(data.getDescription().getLsbValue()));
        caption.addInfo("ADC Resolution: ",
                Integer.toString(data.getDescription().getAdcResolution()));
        caption.addInfo("ADC Zero: ", Integer.toString(data.getDescription().getAdcZero()));
        caption.addInfo("Samplerate: ", Double.toString(data.getDescription().getSampleRate()));

        for (int i = 0; i < data.getDescription().getNumberOfChannels(); i++) {
            // A missing, null or empty name gets a placeholder, so every channel keeps colour
            // index i.
            if ((data.getDescription().getNamesOfChannels() != null)
                    && ((i < data.getDescription().getNamesOfChannels().length)
                            && (data.getDescription().getNamesOfChannels()[i] != null)
                            && (!data.getDescription().getNamesOfChannels()[i].isEmpty()))) {
                caption.addChannel(data.getDescription().getNamesOfChannels()[i],
                        Formatter.getColor(i));
            } else {
                caption.addChannel("[No descriptive name given.]", Formatter.getColor(i));
            }
        }
    }

    @Override
    protected double[] isDataStillInBorderValues(DataSignal data) {

        double lower = this.getLowerBorderValue();
        double upper = this.getUpperBorderValue();
        double[] newBorderValues = null;
        boolean borderValuesAdjusted = false;

        // If current data objects value exeeds the current scale,
        // then adjust the border values to display full wave again.
        // + some extrapolated value...
        for (double value : data.getDataValue()) {
            // Each widened border leaves 10 to spare, and later values compare against it; e.g.
            // upper 100 and values 120, 125 give 130. Values equal to a border do not widen it.
            if (value < lower) {
                lower = value - 10.0;
                borderValuesAdjusted = true;
            }
            if (value > upper) {
                upper = value + 10.0;
                borderValuesAdjusted = true;
            }
        }

        // Set new value array if adjustment has to be done.
        if (borderValuesAdjusted) {
            newBorderValues = new double[] { lower, upper };
        }
        // null means all values fit and the borders stay.
        return newBorderValues;
    }
}
