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

/**
 * This is the base-class for all chart-data types that are displayed using values over time. All
 * chart-type data viewers must extend this class.
 * 
 * ChartDataViewer functionality includes: - Pause live data display. - Auto-adjust on/off. -
 * Auto- or manual adjust of the value range and of the displayed time span.
 */
public abstract class ChartDataViewer<DataType extends DataEntry> extends DataViewer<DataType> {

    // B A S I C S - styling
    private Color COLOR_BACKGROUND = SWTResourceManager.getColor(75, 75, 75);

    /**
     * The value range shown from the bottom (lower) to the top (upper) of the canvas.
     */
    private boolean displayScale;
    private boolean displayCaption;
    private boolean autoAdjust;
    private boolean paused;
    private boolean firstSample;

    private double lowerBorderValue;
    private double upperBorderValue;
    private long timeToDisplay = 7 * 1000;
    /**
     * timeElapsed is the time of the latest entry; x = 0 on the canvas stands for
     * timeAtCanvasStart.
     */
    private long timeElapsed = 0;
    private long timeAtCanvasStart = 0;

    //
    // C O N T R O L S
    //
    private ToolBar optionPanel;
    private InfoBar infoBar;
    private Caption caption;
    private ValueScale vsScale;
    private Canvas canvas;
    private GC canvasGC;

    /**
     * Constructor... Sets 'this' as layout-manager and generates all widgets...
     * 
     * @param parent
     *            Parent Composite.
     * @param displayScale
     *            Whether a value scale is shown.
     */
    ChartDataViewer(Composite parent, boolean displayScale) {
        // Starts with auto-adjust on, a range of -100..100 and a 7 s window.
        super(parent, SWT.NONE);

        // set displayStyle parameters
        this.displayScale = displayScale;
        displayCaption = false;
        autoAdjust = true;
        firstSample = true;
        lowerBorderValue = -100;
        upperBorderValue = 100;
        timeToDisplay = 7 * 1000;

        generateWidgets();
    }

    /**
     * Constructor, allows to set displayStyle parameters.
     * 
     * @param parent
     *            Parent Composite.
     * @param displayScale
     *            Whether a value scale is shown.
     * @param autoAdjust
     *            Auto adjust.
     * @param lowerBorderValue
     *            Lower border value to start from.
     * @param upperBorderValue
     *            Upper border value to start from.
     * @param timeToDisplay
     *            Time window to display on canvas.
     */
    public ChartDataViewer(Composite parent, boolean displayScale, boolean autoAdjust, double lowerBorderValue,
            double upperBorderValue, long timeToDisplay) {
        super(parent, SWT.NONE);

        // set displayStyle parameters
        this.displayScale = displayScale;
        displayCaption = false;
        this.autoAdjust = autoAdjust;
        firstSample = true;

        this.lowerBorderValue = lowerBorderValue;
        this.upperBorderValue = upperBorderValue;
        this.timeToDisplay = timeToDisplay;

        generateWidgets();
    }

    private void generateWidgets() {

        this.setLayout(new FormLayout());
        setBackgroundMode(SWT.INHERIT_DEFAULT);

        // OPTION-PANEL
        optionPanel = new ToolBar(this, SWT.NONE);
        FormData optionsFormData = new FormData();
        optionsFormData.top = new FormAttachment(0);
        optionsFormData.left = new FormAttachment(0);
        optionsFormData.right = new FormAttachment(100);
        optionPanel.setLayoutData(optionsFormData);

        DropDownMenu displayOptions = new DropDownMenu(optionPanel, "Options", "Options");

        Option pause = new Option(displayOptions, SWT.CHECK);
        pause.setText("Pause");
        pause.addSelectionListener(new OptionSelectedListener() {
            @Override
            public void optionSelected(boolean selected) {
                // Entries are not drawn while paused, so unpausing clears the canvas and starts at
                // its left edge.
                paused = selected;
                if (!selected)
                    resetDataViewer();

            }
        });

        Option adjustB = new Option(displayOptions, SWT.CHECK);
        adjustB.setText("Auto-Adjust");
        adjustB.setSelected(autoAdjust);// default
        adjustB.addSelectionListener(new OptionSelectedListener() {
            @Override
            public void optionSelected(boolean selected) {
                // The scale can only be edited by hand while auto-adjust is off.
                autoAdjust = selected;
                if (vsScale != null)
                    vsScale.setEditable(!selected);
            }
        });

        Option zoomMarkerOnScaleCheck = new Option(displayOptions, SWT.CHECK);
        zoomMarkerOnScaleCheck.setText("Display Marker On Scale");
        zoomMarkerOnScaleCheck.setSelected(false);// default
        zoomMarkerOnScaleCheck.addSelectionListener(new OptionSelectedListener() {
            @Override
            public void optionSelected(boolean selected) {
                if (vsScale != null)
                    vsScale.displayMarker(selected);
            }
        });

        // Show caption option
        Option showCaptionCheck = new Option(optionPanel, SWT.CHECK);
        showCaptionCheck.setText("Show Caption");
        showCaptionCheck.addSelectionListener(new OptionSelectedListener() {
            @Override
            public void optionSelected(boolean selected) {
                // Toggles on the field, not on the selected flag; a caption height of 0 hides it
                // and 125 shows it.
                if (displayCaption) {
                    displayCaption = false;
                    ((FormData) caption.getLayoutData()).height = 0;
                    ChartDataViewer.this.layout();
                } else {
                    displayCaption = true;
                    ((FormData) caption.getLayoutData()).height = 125;
                    ChartDataViewer.this.layout();
                }

            }
        });

        // CAPTION
        caption = new Caption(this);
        FormData captionForm = new FormData();
        captionForm.bottom = new FormAttachment(100);
        captionForm.left = new FormAttachment(0);
        captionForm.right = new FormAttachment(100);
        // Hidden at start, matching displayCaption = false.
        captionForm.height = 0;
        caption.setLayoutData(captionForm);

        // INFO-BAR
        infoBar = new InfoBar(this);
        FormData infoFormData = new FormData();
        // The info bar sits directly above the caption and moves up when the caption is shown.
        infoFormData.bottom = new FormAttachment(caption);
        infoFormData.left = new FormAttachment(0);
        infoFormData.right = new FormAttachment(100);
        infoBar.setLayoutData(infoFormData);
        infoBar.updateTimeSpanLabel(timeToDisplay);

        // SCALE
        if (displayScale) {
            // vsScale exists only with displayScale, so every other use checks it for null.
            vsScale = new ValueScale(this, SWT.VERTICAL, 1, lowerBorderValue, upperBorderValue);
            FormData vsScaleForm = new FormData();
            vsScaleForm.top = new FormAttachment(optionPanel, 0, SWT.BOTTOM);
            vsScaleForm.left = new FormAttachment(0);
            vsScaleForm.width = 75;
            vsScaleForm.bottom = new FormAttachment(infoBar);
            vsScale.setLayoutData(vsScaleForm);
            vsScale.setEditable(!autoAdjust);
            vsScale.displayMarker(false);
            vsScale.addValueListener(new ValueScaleListener() {
                @Override
                public void valuesChanged() {

                    if (!autoAdjust) {
                        double lowerVal = vsScale.getLowerValue();
                        double upperVal = vsScale.getUpperValue();

                        // Unchanged values are ignored, so the canvas is only rescaled on a real
                        // change.
                        if (lowerVal != getLowerBorderValue() || upperVal != getUpperBorderValue()) {

                            adjustBorderValues(lowerVal, upperVal);
                        }
                    }
                }
            });
        }

        // CANVAS
        canvas = new Canvas(this, SWT.NONE);
        canvas.setBackground(COLOR_BACKGROUND);
        canvas.setLayout(new FormLayout());
        FormData canvasForm = new FormData();
        if (vsScale != null) {
            canvasForm.left = new FormAttachment(vsScale, 0, SWT.BOTTOM);
        } else {
            canvasForm.left = new FormAttachment(0);
        }
        canvasForm.top = new FormAttachment(optionPanel, 0, SWT.BOTTOM);
        canvasForm.bottom = new FormAttachment(infoBar, 0, SWT.TOP);
        canvasForm.right = new FormAttachment(100);
        canvas.setLayoutData(canvasForm);
        canvasGC = new GC(canvas, 256);
        canvas.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_CROSS));

        // LISTENER
        // Mouse wheel changes the displayed time span in steps of 500 ms (minimum 500 ms).
        canvas.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseScrolled(MouseEvent e) {
                // Integer division: each 3 units of wheel count change the window by 500 ms, and
                // smaller counts do nothing. Forward scrolling shortens it, e.g. 7000 ms with
                // count 3 gives 6500 ms, and it never drops below 500 ms.
                if (timeToDisplay + (((e.count / 3) * -1) * 500) >= 500) {
                    timeToDisplay = timeToDisplay + (((e.count / 3) * -1) * 500);
                    infoBar.updateTimeSpanLabel(timeToDisplay);
                    // Existing x positions no longer match the new window, so the canvas is
                    // cleared.
                    resetDataViewer();
                }
            }

        });

        canvas.addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                if (vsScale != null && !vsScale.isDisposed()) {
                    vsScale.setMarker(e.y);
                }
            }
        });

        canvas.addListener(SWT.MouseDown, new Listener() {
            @Override
            public void handleEvent(Event e) {
                canvas.setFocus();
            }

        });

        canvas.addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // The GC is rebuilt for the new canvas size; what was drawn is cleared rather than
                // scaled.
                canvasGC.dispose();
                canvasGC = new GC(canvas, 256);
                resetDataViewer();
            }
        });

        canvas.addListener(SWT.Dispose, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // GCs hold native resources and must be released with the canvas.
                canvasGC.dispose();
            }
        });

        // Synchronize caption-color to canvas.
        // Important: Control must be already initialized (generated) before here...
        caption.setCaptionColor(canvas.getBackground());
    }

    /**
     * Clears canvas and resets DataViewer.
     */
    private void resetDataViewer() {
        // Clears the whole canvas; the next entry is drawn from the left edge, because the start
        // time becomes the latest entry's time.
        canvasGC.setBackground(COLOR_BACKGROUND);
        canvasGC.fillRectangle(0, 0, canvas.getSize().x, canvas.getSize().y);
        timeAtCanvasStart = timeElapsed;
        reset();
    }

    /**
     * Abstract method, called by adjustBorderValues after the border values have changed.
     */
    protected abstract void borderValuesChanged();

    /**
     * Abstract method, reset the graphic-area for new signal data.
     */
    protected abstract void reset();

    protected abstract void fillCaption(DataType data, Caption caption);

    /**
     * Abstract Method to determine if old values are still inside the channels display window.
     * Typically used to determine if we need to adjust the border values according to the
     * auto-adjust option and current drawing event.
     * 
     * @return The values for new lower and upper scale value....
     */
    protected abstract double[] isDataStillInBorderValues(DataType data);

    /**
     * Abstract Method to determine the time according to the kind of data object.
     * 
     * @param data
     *            The current data object to use for time quantification
     * @return The time value for a given data object....
     */
    protected abstract long getTime(DataType data);

    /**
     * Abstract method, calculate the clipping of the drawing area.
     * 
     * @param data
     *            The current data object.
     * @param sizeOfDrawingCanvas
     *            The size of the canvasGC.
     * @return Array containing all clipped rectangles...
     */
    protected abstract Rectangle[] calculateClipping(DataType data, Point sizeOfDrawingCanvas);

    /**
     * Abstract method, draws the values for the given data object.
     * 
     * @param data
     *            The current data object.
     * @param drawingGC
     *            The current GC to draw on....
     * @param SizeOfDrawingCanvas
     *            Size of the canvasGC to draw on.
     */
    protected abstract void drawValues(DataType data, GC drawingGC, Point SizeOfDrawingCanvas);

    /**
     * Calculates positions on the canvas for the given values and time of a data object depending
     * on the shown time-span.
     * 
     * @param values
     *            The current data-values of the channels to draw-.
     * @param time
     *            The time of the data object.
     * @return Positions on the canvas to draw points.
     */
    protected Point[] calculatePositionsFor(double[] values, long time) {

        // Example: with a 7000 ms window, an entry 3500 ms after the canvas start lands at 50 % of
        // the width. With a range of -100..100 and a height of 400, the value 50 is 75 % up, at y
        // = 400 - 300 = 100. Values outside the range land above or below the canvas.
        long timeScope = time - timeAtCanvasStart;

        Point[] newPositions = new Point[values.length];
        Point canvasSize = canvas.getSize();
        // CALCULATE POSITIONS
        // time-axis
        // SUBTRACTION is neccessary because the display should start 'from zero'.

        double xAxisOnePercent = timeToDisplay / 100.0;
        double percentOfTimeScope = timeScope / (xAxisOnePercent);
        double percentOfCanvasWidth = percentOfTimeScope / 100.0;
        int xCoord = (int) (canvasSize.x * percentOfCanvasWidth);

        for (int i = 0; i < values.length; i++) {
            double yAxisOnePercent = (upperBorderValue - lowerBorderValue) / 100;
            double percentOfValue = (values[i] - lowerBorderValue) / (yAxisOnePercent);
            percentOfValue = percentOfValue / 100;
            int yCoord = canvasSize.y - (int) (canvasSize.y * percentOfValue);
            newPositions[i] = new Point(xCoord, yCoord);
        }
        return newPositions;
    }

    /**
     * This function adjusts the drawing on the canvas for the given new border values.
     * 
     * @param lower
     *            New lower border value.
     * @param upper
     *            New upper border value.
     */
    protected void adjustBorderValues(double lower, double upper) {
        canvasGC.setBackground(COLOR_BACKGROUND);
        Image tempBufferImage;
        Point size = canvas.getSize();
        // Maps the old borders into the new range and squeezes the current picture into that band,
        // e.g. old -100..100 in new -200..200 puts old data between 25 % and 75 % of the height.
        // If the band has no height, the picture is left as it is and only the borders change.
        double oldNewDifference = upper - lower;
        double percentOfGapUpper = (upperBorderValue - lower) / (oldNewDifference / 100);
        percentOfGapUpper = percentOfGapUpper / 100;
        int upperYCoord = size.y - (int) (size.y * percentOfGapUpper);
        double percentOfGapLower = (lowerBorderValue - lower) / (oldNewDifference / 100);
        percentOfGapLower = percentOfGapLower / 100;
        int lowerYCoord = size.y - (int) (size.y * percentOfGapLower);

        // Check if height of gap is gt 0.
        if ((lowerYCoord - upperYCoord) > 0) {

            // Temporary copy of the canvas, disposed as soon as it has been drawn back.
            tempBufferImage = new Image(getDisplay(), size.x, size.y);

            // Copy current drawing area to buffer-image-area.
            canvasGC.copyArea(tempBufferImage, 0, 0);

            // Clear old position notes and drawing area.
            canvasGC.fillRectangle(0, 0, size.x, size.y);

            // Draw old data in the new area...
            canvasGC.drawImage(tempBufferImage, 0, 0, size.x, size.y, 0, upperYCoord, size.x,
                    lowerYCoord - upperYCoord);
            tempBufferImage.dispose();
        }

        // New notes for border values
        lowerBorderValue = lower;
        upperBorderValue = upper;

        // Adjust scale
        if (displayScale && vsScale != null && !vsScale.isDisposed())
            vsScale.setValues(lowerBorderValue, upperBorderValue);

        borderValuesChanged();

    }

    @Override
    public void draw(DataType data) {
        // The caption is filled once, from the first entry only.
        if (firstSample) {
            fillCaption(data, caption);
            firstSample = false;
        }
        timeElapsed = getTime(data);

        // Determine the first start time of the drawing area!
        // The current drawing area starts at a multiple of 'timeToDisplay'
        while (timeAtCanvasStart + timeToDisplay < timeElapsed) {
            timeAtCanvasStart += timeToDisplay;
        }

        // Adjust time-label
        infoBar.updateTimeLabel(timeElapsed);

        if (!paused) {

            // AUTO-ADJUST
            if (autoAdjust) {
                // null, or an array whose length is not 2, keeps the current borders.
                double[] newBorderValues = isDataStillInBorderValues(data);

                // Adjust the view.
                if (newBorderValues != null && newBorderValues.length == 2) {
                    adjustBorderValues(newBorderValues[0], newBorderValues[1]);
                }
            }

            // CLIPPING
            // clip the next block for signal drawing
            canvasGC.setBackground(COLOR_BACKGROUND);
            // Clears the areas given by the subclass before the new values are drawn over them.
            Rectangle[] clipping = calculateClipping(data, canvas.getSize());
            for (Rectangle rect : clipping) {
                canvasGC.fillRectangle(rect);
            }

            // DRAW VALUE
            drawValues(data, canvasGC, canvas.getSize());

        } // end if paused..
    }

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
}
