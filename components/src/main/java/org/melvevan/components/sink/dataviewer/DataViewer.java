/*
 * Shows incoming data in an SWT window whose tabs are chosen by a bit mask of SIGNAL, VALUE and
 * EVENT. The constructors store the display settings and build the shell at once, so they must run
 * on the SWT display thread. open, draw and close only post work to that thread with asyncExec, so
 * they can be called from other threads. draw routes each entry by its runtime type to the chart
 * of the matching tab; entries whose tab was not built are ignored.
 */
package org.melvevan.components.sink.dataviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.melvevan.components.sink.dataviewer.resources.chartviewer.ChartEventViewer;
import org.melvevan.components.sink.dataviewer.resources.chartviewer.ChartSignalViewer;
import org.melvevan.components.sink.dataviewer.resources.chartviewer.ChartValueViewer;
import org.melvevan.config.ConstantsDesktop;
import org.melvevan.core.data.DataEntry;
import org.melvevan.core.data.DataEvent;
import org.melvevan.core.data.DataSignal;
import org.melvevan.core.data.DataValue;

public class DataViewer {

	/**
	 * Flags combine with bitwise OR; SIGNAL | EVENT is 5 and yields a signal tab and an event tab.
	 */
	public static final int SIGNAL = 0b00000001; // 1

	public static final int VALUE = 0b00000010; // 2

	public static final int EVENT = 0b00000100; // 4

	/**
	 * Read only in generateWidgets, so changing it after construction has no effect.
	 */
	private int displayStyle;

	private boolean autoAdjust = true;

	private double minValue = -100.0;

	private double maxValue = 100.0;

	private long timeToDisplay = 7000;

	Display display = Display.getDefault();

	private Shell shell;

	private TabFolder tabFolder;

	private ChartSignalViewer chartSignalViewer;

	private ChartEventViewer chartEventViewer;

	private ChartValueViewer chartValueViewer;

	public DataViewer(int displayStyle) {

		this.displayStyle = displayStyle;

		generateWidgets();

	}

	public DataViewer(int displayStyle, boolean autoAdjust, double minValue,
			double maxValue, long timeToDisplay) {

		this.displayStyle = displayStyle;

		this.autoAdjust = autoAdjust;

		this.minValue = minValue;

		this.maxValue = maxValue;

		this.timeToDisplay = timeToDisplay;

		generateWidgets();

	}

	private void generateWidgets() {

		shell = new Shell(display, SWT.SHELL_TRIM);

		shell.setText("melveVan AdvancedViewer");

		shell.setSize(800, 600);

		// An SWT Image is an OS resource that disposing the shell does not free, hence the dispose
		// listener below.
		shell.setImage(new Image(display, ConstantsDesktop.IMAGE_PATH + "melveVan.ico"));

		shell.addListener(SWT.Dispose, new Listener() {

			@Override
			public void handleEvent(Event event) {

				shell.getImage().dispose();

			}
		});

		shell.setLayout(new FillLayout());

		tabFolder = new TabFolder(shell, SWT.NONE);

		tabFolder.setLocation(shell.getClientArea().x, shell.getClientArea().y);

		// Only masks 0 to 7 match a case; any other value, such as 8, builds no tab and leaves
		// every chart field null, so draw then ignores all data. For VALUE | EVENT the event tab
		// is created first and so appears first.
		switch (this.displayStyle) {

		case 0:
			// nothing to do here :)
			break;

		case SIGNAL:
			generateSignalTab();
			break;

		case VALUE:
			generateValueTab();
			break;

		case SIGNAL | VALUE:
			generateSignalTab();
			generateValueTab();
			break;

		case EVENT:
			generateEventTab();
			break;

		case SIGNAL | EVENT:
			generateSignalTab();
			generateEventTab();
			break;

		case VALUE | EVENT:
			generateEventTab();
			generateValueTab();
			break;

		case SIGNAL | VALUE | EVENT:
			generateSignalTab();
			generateEventTab();
			generateValueTab();
			break;

		}

	}

	private void generateSignalTab() {

		TabItem tabSignal = new TabItem(tabFolder, SWT.NONE);

		tabSignal.setText("Signal View");

		chartSignalViewer = new ChartSignalViewer(tabFolder, autoAdjust, minValue,
				maxValue, timeToDisplay);

		tabSignal.setControl(chartSignalViewer);

	}

	private void generateValueTab() {

		TabItem tabValue = new TabItem(tabFolder, SWT.NONE);

		tabValue.setText("Value View");

		chartValueViewer = new ChartValueViewer(tabFolder, autoAdjust, minValue,
				maxValue, timeToDisplay);

		tabValue.setControl(chartValueViewer);

	}

	private void generateEventTab() {

		TabItem tabEvent = new TabItem(tabFolder, SWT.NONE);

		tabEvent.setText("Event View");

		chartEventViewer = new ChartEventViewer(tabFolder);

		tabEvent.setControl(chartEventViewer);

	}

	public void draw(final DataEntry data) {

		// Runs later on the UI thread; data is final so the anonymous Runnable can capture it.
		display.asyncExec(new Runnable() {

			@Override
			public void run() {

				// The type checks run in this order, so an entry matching several types reaches
				// only the first matching chart.
				if (data instanceof DataSignal) {

					// The chart is null when its tab was not requested and disposed once the shell
					// is gone; either way the entry is dropped.
					if (chartSignalViewer != null && !chartSignalViewer.isDisposed()) {

						chartSignalViewer.draw((DataSignal) data);

					}

				}

				else if (data instanceof DataEvent) {

					if (chartEventViewer != null && !chartEventViewer.isDisposed()) {

						chartEventViewer.draw((DataEvent) data);

					}

				}

				else if (data instanceof DataValue) {

					if (chartValueViewer != null && !chartValueViewer.isDisposed()) {

						chartValueViewer.draw((DataValue) data);

					}

				}

			}

		});

	}

	public void open() {

		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {

				if (shell != null) {

					shell.open();

				}

			}
		});

	}

	public void close() {

		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {

				// The isDisposed check lets close run twice, or after the user closed the window,
				// without touching a disposed shell.
				if (shell != null && !shell.isDisposed()) {

					shell.close();
					shell.dispose();

				}

			}
		});

	}

}
