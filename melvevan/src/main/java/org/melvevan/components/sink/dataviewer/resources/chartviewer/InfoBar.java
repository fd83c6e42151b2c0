package org.melvevan.components.sink.dataviewer.resources.chartviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Bar under the chart showing the time span displayed on the canvas and the time elapsed.
 */
public class InfoBar extends Composite {

    // Read-only texts, not labels: on GTK a label's new text lays the tab out anew,
    // which wipes what the chart has drawn on its canvas.
    private Text timeSpanText;
    private Text timeText;

    /**
     * Creates the bar with both texts.
     * 
     * @param parent
     *            Parent Composite.
     */
    public InfoBar(Composite parent) {
        super(parent, SWT.NONE);
        // Two equal columns: time span on the left, elapsed time right-aligned.
        this.setLayout(new GridLayout(2, true));

        timeSpanText = new Text(this, SWT.READ_ONLY);
        timeSpanText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        timeText = new Text(this, SWT.READ_ONLY | SWT.RIGHT);
        timeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Both texts show zero until the chart sends the first times.
        updateTimeSpanLabel(0);
        updateTimeLabel(0);
    }

    /**
     * Shows the time span displayed on the canvas.
     * 
     * @param ms
     *            Time span in milliseconds.
     */
    public void updateTimeSpanLabel(long ms) {
        // e.g. 2500 ms shows as "Time span: 2.5 s".
        timeSpanText.setText("Time span: " + (ms / 1000.0) + " s");
    }

    /**
     * Shows the time elapsed, as hours:minutes:seconds.milliseconds.
     * 
     * @param ms
     *            Time elapsed in milliseconds.
     */
    public void updateTimeLabel(long ms) {
        // Hours do not wrap at 24; e.g. 3723004 ms shows as "1:02:03.004".
        timeText.setText(String.format("Time elapsed: %d:%02d:%02d.%03d", ms / 3600000,
                ms / 60000 % 60, ms / 1000 % 60, ms % 1000));
    }
}
