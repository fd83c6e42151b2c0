package org.melvevan.components.sink.dataviewer.resources.common;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Vertical scale showing the upper border value at its top and the lower border value at its
 * bottom. When editable, the user can type new border values; on request it marks a height
 * and shows the value there.
 */
public class ValueScale extends Composite {

	private int digits;
	private double lowerValue;
	private double upperValue;
	private Text upperText;
	private Text lowerText;
	private boolean displayMarker;
	private int markerY;
	private ArrayList<ValueScaleListener> listeners = new ArrayList<ValueScaleListener>();

	/**
	 * Creates the scale, not editable and without marker.
	 * @param parent parent of the scale.
	 * @param style SWT.VERTICAL, the only orientation of the scale.
	 * @param digits number of decimal digits shown.
	 * @param lowerValue lower border value.
	 * @param upperValue upper border value.
	 */
	public ValueScale(Composite parent, int style, int digits, double lowerValue, double upperValue) {
		// The composite always gets SWT.NONE; the style argument does not change the layout.
		super(parent, SWT.NONE);
		this.digits = digits;
		this.setLayout(new FormLayout());

		// The upper text is pinned to the top edge and the lower text to the bottom; both span the
		// full width.
		upperText = new Text(this, SWT.SINGLE | SWT.RIGHT);
		FormData upperForm = new FormData();
		upperForm.top = new FormAttachment(0);
		upperForm.left = new FormAttachment(0);
		upperForm.right = new FormAttachment(100);
		upperText.setLayoutData(upperForm);

		lowerText = new Text(this, SWT.SINGLE | SWT.RIGHT);
		FormData lowerForm = new FormData();
		lowerForm.bottom = new FormAttachment(100);
		lowerForm.left = new FormAttachment(0);
		lowerForm.right = new FormAttachment(100);
		lowerText.setLayoutData(lowerForm);

		setEditable(false);
		setValues(lowerValue, upperValue);

		// Take the edited values on Enter and when the user leaves a field.
		Listener editListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				valuesEdited();
			}
		};
		// Enter followed by leaving the field runs the check twice, so listeners can hear one edit
		// twice.
		upperText.addListener(SWT.DefaultSelection, editListener);
		upperText.addListener(SWT.FocusOut, editListener);
		lowerText.addListener(SWT.DefaultSelection, editListener);
		lowerText.addListener(SWT.FocusOut, editListener);

		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (displayMarker) {
					String value = format(getValueAt(markerY));
					int textHeight = e.gc.textExtent(value).y;
					// The value is written above the line, or below it when too near the top; e.g.
					// text 15 px high and marker at y 10 put it at y 11.
					int textY = markerY > textHeight ? markerY - textHeight : markerY + 1;
					e.gc.drawLine(0, markerY, getSize().x, markerY);
					e.gc.drawString(value, 2, textY, true);
				}
			}
		});
	}

	/**
	 * Allows or forbids the user to edit the border values.
	 * @param editable whether the border values can be edited.
	 */
	public void setEditable(boolean editable) {
		upperText.setEditable(editable);
		lowerText.setEditable(editable);
	}

	/**
	 * Shows or hides the marker.
	 * @param display whether the marker is shown.
	 */
	public void displayMarker(boolean display) {
		displayMarker = display;
		redraw();
	}

	/**
	 * Moves the marker to the given height.
	 * @param y height of the marker, in pixels from the top of the scale.
	 */
	public void setMarker(int y) {
		markerY = y;
		// While hidden only the height is stored; displayMarker(true) repaints it.
		if (displayMarker) {
			redraw();
		}
	}

	/**
	 * Sets and shows new border values.
	 * @param lower lower border value.
	 * @param upper upper border value.
	 */
	public void setValues(double lower, double upper) {
		lowerValue = lower;
		upperValue = upper;
		lowerText.setText(format(lower));
		// The texts show the value rounded to digits, while the field keeps it unrounded.
		upperText.setText(format(upper));
		redraw();
	}

	/**
	 * @return the lower border value.
	 */
	public double getLowerValue() {
		return lowerValue;
	}

	/**
	 * @return the upper border value.
	 */
	public double getUpperValue() {
		return upperValue;
	}

	/**
	 * Adds a listener that hears when the user edited the border values.
	 * @param listener listener to add.
	 */
	public void addValueListener(ValueScaleListener listener) {
		listeners.add(listener);
	}

	/**
	 * Takes the values typed by the user if they are numbers and the lower is below the upper
	 * one, and tells the listeners; otherwise shows the former values again.
	 */
	private void valuesEdited() {
		try {
			double lower = Double.parseDouble(lowerText.getText().trim());
			double upper = Double.parseDouble(upperText.getText().trim());
			// Only a lower value strictly below the upper is taken; equal values or "NaN" fail the
			// test and the former values return.
			if (lower < upper) {
				setValues(lower, upper);
				for (ValueScaleListener listener : listeners) {
					listener.valuesChanged();
				}
				return;
			}
		} catch (NumberFormatException e) {
			// Shows the former values below.
		}
		setValues(lowerValue, upperValue);
	}

	/**
	 * @return the value at the given height of the scale.
	 */
	private double getValueAt(int y) {
		// Linear from upper at y 0 to lower at the full height; e.g. 0 to 100 over 200 px gives 75
		// at y 50.
		return upperValue - (upperValue - lowerValue) * y / getSize().y;
	}

	private String format(double value) {
		// Locale.ROOT writes a dot as decimal separator, the form Double.parseDouble reads back;
		// e.g. digits 2 turns 3.14159 into "3.14".
		return String.format(Locale.ROOT, "%." + digits + "f", value);
	}
}
