/*
 * Drives a DataViewer window on the default SWT display and checks its charts by copying each
 * chart's canvas and comparing pixels with the background grey. Each test opens a viewer, shows a
 * tab, feeds entries through draw and pumps the event loop before checking pixels, scale and
 * info-bar texts and chart borders. Menu options, scale edits and wheel turns are simulated by
 * firing the SWT events a user would cause. After each test every shell is disposed, so the next
 * test finds its own viewer as the first shell.
 */
package org.melvevan.components.sink.dataviewer;

import static org.junit.Assert.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.After;
import org.junit.Test;
import org.melvevan.components.sink.dataviewer.resources.chartviewer.ChartDataViewer;
import org.melvevan.components.sink.dataviewer.resources.chartviewer.InfoBar;
import org.melvevan.components.sink.dataviewer.resources.common.ValueScale;
import org.melvevan.core.data.DataDescription;
import org.melvevan.core.data.DataEvent;
import org.melvevan.core.data.DataSignal;
import org.melvevan.core.data.DataType;
import org.melvevan.core.data.DataValue;

public class DataViewerTest {

	/**
	 * Canvas colour where nothing is drawn; drawnPixels and the pixel checks count any other
	 * colour as drawn.
	 */
	private static final RGB BACKGROUND = new RGB(75, 75, 75);

	private Display display = Display.getDefault();
	/**
	 * A field, so each test gets a fresh description; open sets its sample rate to 10 a second,
	 * which turns samplestamp 35 into 3.5 s.
	 */
	private DataDescription description = new DataDescription("TEST", DataType.ANY);

	@After
	public void closeShells() {
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
	}

	@Test
	public void eachTabDrawsWhatItGets() {
		// Style 7 gives the three tabs read below: signal first, then event, then value.
		DataViewer viewer = open(7);

		ChartDataViewer<?> signal = chart(0);
		viewer.draw(new DataSignal(new double[] { 0 }, description));
		viewer.draw(new DataSignal(new double[] { 150 }, description));
		pump();
		assertTrue(drawnPixels(signal) > 0);
		// The tests expect the border 10 beyond the extreme value drawn: 150 gives an upper border
		// of 160 here, and -300 later gives a lower border of -310.
		assertEquals(160, signal.getUpperBorderValue(), 0);
		assertEquals("160.0", child(child(signal, ValueScale.class, 0), Text.class, 0).getText());

		ChartDataViewer<?> event = chart(1);
		viewer.draw(new DataEvent(description, 35));
		pump();
		// Samplestamp 35 at 10 samples a second is 35 / 10 = 3.5 s, that is 3500 ms.
		assertEquals(3500, event.getTimeElapsed());
		assertNotEquals(BACKGROUND, pixel(event, 0.5, 0.5));

		// Two channels at 3.5 s of 7 s: half way across, a quarter from the top and bottom.
		ChartDataViewer<?> value = chart(2);
		viewer.draw(new DataValue(new double[] { 50, -50 }, description, 35));
		pump();
		// The info bar's second text shows the same 3.5 s as hours, minutes, seconds and
		// milliseconds.
		assertEquals("Time elapsed: 0:00:03.500", child(child(value, InfoBar.class, 0), Text.class, 1).getText());
		RGB first = pixel(value, 0.5, 0.25);
		RGB second = pixel(value, 0.5, 0.75);
		assertNotEquals(BACKGROUND, first);
		assertNotEquals(BACKGROUND, second);
		assertNotEquals(first, second);

		viewer.draw(new DataValue(new double[] { -300, 0 }, description, 40));
		pump();
		assertEquals(-310, value.getLowerBorderValue(), 0);
	}

	@Test
	public void pauseStopsDrawingButNotTheClock() {
		DataViewer viewer = open(DataViewer.VALUE);
		ChartDataViewer<?> value = chart(0);
		choose(value, "Pause", true);

		viewer.draw(new DataValue(new double[] { 500 }, description, 35));
		pump();
		assertEquals(3500, value.getTimeElapsed());
		// While paused the entry still advances the elapsed time, yet not one pixel of the canvas
		// leaves the background.
		assertEquals(0, drawnPixels(value));

		choose(value, "Pause", false);
		viewer.draw(new DataValue(new double[] { 50 }, description, 40));
		pump();
		assertTrue(drawnPixels(value) > 0);
	}

	@Test
	public void autoAdjustOffLetsTheScaleBeEditedAndRescalesTheChart() {
		open(DataViewer.SIGNAL);
		ChartDataViewer<?> signal = chart(0);
		ValueScale scale = child(signal, ValueScale.class, 0);
		Text upper = child(scale, Text.class, 0);
		Text lower = child(scale, Text.class, 1);
		assertFalse(upper.getEditable());

		choose(signal, "Auto-Adjust", false);
		assertTrue(upper.getEditable() && lower.getEditable());
		lower.setText("-20");
		upper.setText("50");
		// Enter on the upper text applies both texts; losing focus on the lower text applies them
		// as well, as the second half shows.
		upper.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(-20, signal.getLowerBorderValue(), 0);
		assertEquals(50, signal.getUpperBorderValue(), 0);

		// Not a number, or lower not below upper: the former values come back.
		upper.setText("abc");
		upper.notifyListeners(SWT.DefaultSelection, new Event());
		lower.setText("60");
		lower.notifyListeners(SWT.FocusOut, new Event());
		assertEquals("50.0", upper.getText());
		assertEquals("-20.0", lower.getText());
		assertEquals(50, signal.getUpperBorderValue(), 0);
	}

	@Test
	public void mouseWheelChangesTheTimeSpanShown() {
		open(DataViewer.EVENT);
		ChartDataViewer<?> event = chart(0);
		Event wheel = new Event();
		wheel.count = -3;
		child(event, Canvas.class, 0).notifyListeners(SWT.MouseVerticalWheel, wheel);
		// The test expects a wheel count of -3 to set the span to 7500 ms, which the info bar's
		// first text shows in seconds.
		assertEquals(7500, event.getTimeToDisplay());
		assertEquals("Time span: 7.5 s", child(child(event, InfoBar.class, 0), Text.class, 0).getText());
	}

	/**
	 * Opens a viewer of the given style and lets it come up; the sample rate set afterwards
	 * reaches every later draw, since the entries share this description.
	 */
	private DataViewer open(int style) {
		DataViewer viewer = new DataViewer(style);
		viewer.open();
		pump();
		description.setSampleRate(10);
		return viewer;
	}

	/** Shows the tab and returns its chart. */
	private ChartDataViewer<?> chart(int tab) {
		// The viewer's shell holds the tab folder as its first child; the pump after selecting
		// lets the chart paint, which canvas needs to copy real pixels.
		TabFolder folder = (TabFolder) display.getShells()[0].getChildren()[0];
		folder.setSelection(tab);
		pump();
		return (ChartDataViewer<?>) folder.getItem(tab).getControl();
	}

	/** Selects or deselects the option of the Options menu as the user does. */
	private void choose(ChartDataViewer<?> chart, String text, boolean selected) {
		// The first item of the chart's tool bar carries the Options menu as its data.
		for (MenuItem item : ((Menu) child(chart, ToolBar.class, 0).getItem(0).getData()).getItems()) {
			if (item.getText().equals(text)) {
				// setSelection sends no Selection event, so the event is fired by hand to run the
				// menu's listener.
				item.setSelection(selected);
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	private void pump() {
		for (int i = 0; i < 5; i++) {
			while (display.readAndDispatch()) {
			}
			// The 20 ms timer makes sure sleep wakes even when no other event comes, so each of
			// the five rounds ends soon after the queue runs dry.
			display.timerExec(20, () -> {});
			display.sleep();
		}
	}

	private <T> T child(Composite parent, Class<T> type, int index) {
		for (Control control : parent.getChildren()) {
			// index is counted down only for children of the type, since && skips the decrement
			// otherwise: index 1 means the second Text, not the second child; null when there are
			// fewer.
			if (type.isInstance(control) && index-- == 0) {
				return type.cast(control);
			}
		}
		return null;
	}

	/** Copies the chart's canvas; pixels of other colour than the background are drawn. */
	private ImageData canvas(ChartDataViewer<?> chart) {
		Canvas canvas = child(chart, Canvas.class, 0);
		Image image = new Image(display, canvas.getSize().x, canvas.getSize().y);
		GC gc = new GC(canvas);
		// copyArea takes the pixels as they are on screen, so the chart must be on the shown tab
		// and painted.
		gc.copyArea(image, 0, 0);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	private RGB pixel(ChartDataViewer<?> chart, double x, double y) {
		ImageData data = canvas(chart);
		// x and y are fractions of width and height, so 0.5, 0.25 is half way across and a quarter
		// down; the palette turns the raw pixel value into its colour.
		return data.palette.getRGB(data.getPixel((int) (data.width * x), (int) (data.height * y)));
	}

	private int drawnPixels(ChartDataViewer<?> chart) {
		ImageData data = canvas(chart);
		int drawn = 0;
		for (int x = 0; x < data.width; x++) {
			for (int y = 0; y < data.height; y++) {
				drawn += BACKGROUND.equals(data.palette.getRGB(data.getPixel(x, y))) ? 0 : 1;
			}
		}
		return drawn;
	}
}
