/*
 * Opens a DataViewer with its signal, event and value tabs on the default SWT display, then draws
 * entries into each tab in turn. It checks, by copying each chart's canvas back into an image,
 * that something was painted. The event loop is pumped between steps so that tab selection and
 * drawing take effect before pixels are read. Every shell is disposed after each test.
 */
package org.melvevan.components.sink.dataviewer;

import static org.junit.Assert.*;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.After;
import org.junit.Test;
import org.melvevan.components.sink.dataviewer.resources.chartviewer.ChartDataViewer;
import org.melvevan.core.data.DataDescription;
import org.melvevan.core.data.DataEntry;
import org.melvevan.core.data.DataEvent;
import org.melvevan.core.data.DataSignal;
import org.melvevan.core.data.DataType;
import org.melvevan.core.data.DataValue;

/**
 * This module's copy of the data viewer, with the chart parts it takes from melvevan.
 */
public class DataViewerTest {

	private Display display = Display.getDefault();

	@After
	public void closeShells() {
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
	}

	@Test
	public void eachTabDrawsWhatItGets() {
		DataViewer viewer = new DataViewer(DataViewer.SIGNAL | DataViewer.VALUE | DataViewer.EVENT);
		viewer.open();
		pump();
		// closeShells leaves no shell behind, so the viewer's shell is the first one, and its
		// first child is the tab folder.
		TabFolder folder = (TabFolder) display.getShells()[0].getChildren()[0];
		DataDescription description = new DataDescription("TEST", DataType.ANY);
		description.setSampleRate(10);
		// Rows follow the tab order of names: two signal samples, one event and one value, all
		// described at 10 Hz.
		DataEntry[][] entries = {
				{ new DataSignal(new double[] { 0 }, description), new DataSignal(new double[] { 150 }, description) },
				{ new DataEvent(description, 35) },
				{ new DataValue(new double[] { 50 }, description, 35) } };
		String[] names = { "Signal View", "Event View", "Value View" };

		for (int tab = 0; tab < 3; tab++) {
			assertEquals(names[tab], folder.getItem(tab).getText());
			folder.setSelection(tab);
			pump();
			for (DataEntry entry : entries[tab]) {
				viewer.draw(entry);
			}
			pump();
			ChartDataViewer<?> chart = (ChartDataViewer<?>) folder.getItem(tab).getControl();
			assertTrue(names[tab], drawnPixels(chart) > 0);
		}
		// The sample 150 lies above the scale, so the signal tab is expected to widen its upper
		// border to 160, which is 10 above it.
		assertEquals(160, ((ChartDataViewer<?>) folder.getItem(0).getControl()).getUpperBorderValue(), 0);
	}

	private void pump() {
		for (int i = 0; i < 5; i++) {
			while (display.readAndDispatch()) {
			}
			// The 20 ms timer ensures that sleep wakes even when no other event arrives, so each
			// round ends.
			display.timerExec(20, () -> {});
			display.sleep();
		}
	}

	private int drawnPixels(ChartDataViewer<?> chart) {
		// A GC on this canvas copies what is on screen into an image of the same size.
		Control canvas = chart.getChildren()[chart.getChildren().length - 1]; // made last
		Image image = new Image(display, canvas.getSize().x, canvas.getSize().y);
		GC gc = new GC(canvas);
		gc.copyArea(image, 0, 0);
		gc.dispose();
		ImageData data = image.getImageData();
		// The image can be disposed here because getImageData returns its own copy of the pixels.
		image.dispose();
		int drawn = 0;
		for (int x = 0; x < data.width; x++) {
			for (int y = 0; y < data.height; y++) {
				// Any pixel not of the grey 75,75,75 counts as drawn.
				drawn += new RGB(75, 75, 75).equals(data.palette.getRGB(data.getPixel(x, y))) ? 0 : 1;
			}
		}
		return drawn;
	}
}
