/*
 * Runs a data viewer as a component: writes a setup for SinkDataViewer, configures a
 * LifeCycleManager with it, delivers signals, checks the chart's elapsed time, then stops the
 * manager and expects the viewer's shell gone. The SWT event loop is pumped by hand between steps,
 * since the viewer's shell appears, draws and closes only as the display's events are dispatched.
 */
package org.melvevan.components.sink.dataviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.Test;
import org.melvevan.components.sink.dataviewer.resources.chartviewer.ChartDataViewer;
import org.melvevan.config.Setup;
import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.common.State;
import org.melvevan.core.data.DataDescription;
import org.melvevan.core.data.DataSignal;
import org.melvevan.core.data.DataType;

public class SinkDataViewerTest {

	private Display	display	= Display.getDefault();

	/**
	 * Dispatches events for the given time, sleeping 5 ms whenever the queue is empty.
	 */
	private void pump(long milliseconds) throws InterruptedException {

		long end = System.currentTimeMillis() + milliseconds;
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				Thread.sleep(5);
	}

	@Test
	public void viewerOpensDrawsItsContentClassAndClosesOnStop()
			throws Exception {

		Files.write(new File("target/viewer.setup").toPath(),
				("[org.melvevan.components.sink.dataviewer.SinkDataViewer]\n"
						+ "CONTENTCLASS=ECG\nSAMPLERATE=100\nSTYLE=7\n").getBytes());
		LifeCycleManager manager = new LifeCycleManager();
		manager.configure(new Setup("../target/viewer"),
				new HashMap<String, String>());
		// Waits at most 100 × 50 ms = 5 s for the viewer's shell to appear.
		for (int i = 0; i < 100 && display.getShells().length == 0; i++)
			pump(50);
		assertEquals(State.CONFIG, manager.getState());
		Shell shell = display.getShells()[0];
		TabFolder tabs = (TabFolder) shell.getChildren()[0];
		assertEquals(3, tabs.getItemCount());

		manager.train();
		DataDescription description = new DataDescription("ECG",
				DataType.SIGNAL);
		description.setSampleRate(100);
		for (int i = 0; i < 50; i++)
			manager.deliver(new DataSignal(new double[] { i }, description));
		manager.deliver(new DataSignal(new double[] { 1 }, new DataDescription(
				"EDA", DataType.SIGNAL)));
		pump(200);
		// 50 samples of ECG at 100 Hz; the EDA is not its content class
		assertEquals(500, ((ChartDataViewer<?>) tabs.getItem(0).getControl())
				.getTimeElapsed());

		manager.stop();
		pump(200);
		assertTrue(shell.isDisposed());
	}
}
