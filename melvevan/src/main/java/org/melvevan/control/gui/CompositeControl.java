package org.melvevan.control.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

/**
 * Part of the main window that steps the system on: Training, Measuring,
 * Stop and Next Subject. None is enabled before a setup is configured.
 */
public class CompositeControl extends Composite {

	private Button	buttonTraining;
	private Button	buttonMeasuring;
	private Button	buttonStop;
	private Button	buttonNextSubject;

	public CompositeControl(Composite parent, int style) {

		super(parent, style);
		setLayout(new GridLayout());

		Group group = new Group(this, SWT.NONE);
		group.setText("Control");
		group.setLayout(new GridLayout(4, true));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		buttonTraining = createButton(group, "Training");
		buttonMeasuring = createButton(group, "Measuring");
		buttonStop = createButton(group, "Stop");
		buttonNextSubject = createButton(group, "Next Subject");

		// the system measures once a subject
		buttonMeasuring.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {

				// Measuring can be started only once. Only an enable call turns it on again.
				buttonMeasuring.setEnabled(false);
			}
		});
	}

	private Button createButton(Group group, String text) {

		Button button = new Button(group, SWT.PUSH);
		button.setText(text);
		// Every button starts disabled.
		button.setEnabled(false);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return button;
	}

	public void addTrainingListener(Listener listener) {

		buttonTraining.addListener(SWT.Selection, listener);
	}

	public void addMeasuringListener(Listener listener) {

		buttonMeasuring.addListener(SWT.Selection, listener);
	}

	public void addStopListener(Listener listener) {

		buttonStop.addListener(SWT.Selection, listener);
	}

	public void addNextSubjectListener(Listener listener) {

		buttonNextSubject.addListener(SWT.Selection, listener);
	}

	/**
	 * Offers Training alone: the setup is configured.
	 */
	public void enableTraining() {

		enable(true, false, false, false);
	}

	/**
	 * Offers Measuring: every component allows it.
	 */
	public void enableMeasuring() {

		// Stop keeps its current state, so Stop stays available while training.
		enable(false, true, buttonStop.getEnabled(), false);
	}

	/**
	 * Offers Stop: the system is training.
	 */
	public void enableStopping() {

		// Measuring keeps its current state, so enabling Stop never withdraws a Measuring that was
		// already offered.
		enable(false, buttonMeasuring.getEnabled(), true, false);
	}

	/**
	 * Offers Next Subject alone: the system has stopped.
	 */
	public void enableNextSubject() {

		enable(false, false, false, true);
	}

	private void enable(boolean training, boolean measuring, boolean stop,
			boolean nextSubject) {

		// The window disables this whole part on START and on Next Subject. Without this line the
		// buttons would stay grey, whatever their own state.
		setEnabled(true);
		buttonTraining.setEnabled(training);
		buttonMeasuring.setEnabled(measuring);
		buttonStop.setEnabled(stop);
		buttonNextSubject.setEnabled(nextSubject);
	}
}
