/*
 * Builds the desktop main window with SWT and connects it to the life cycle manager inherited from
 * Control. The form stacks subject data, configuration, control buttons, a hidden progress bar and
 * a read-only log. Button listeners call the manager. The manager's status, measuring-permission
 * and configuration-progress listeners call back to enable or disable those areas. Each widget
 * change made from a manager callback runs through display.syncExec, so it happens on the UI
 * thread while the caller waits. The constructor builds everything; open() then shows the window
 * and runs the event loop until the shell is disposed.
 */
package org.melvevan.control.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.melvevan.config.ConstantsDesktop;
import org.melvevan.control.Control;
import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.common.State;

/**
 * Main window of the desktop frontend. It gives the user an interface to
 * control the system.
 */
public class MelveVanWindowControl extends Control {

	/**
	 * Default SWT display; widget work, including every runnable passed to syncExec, runs on its
	 * thread.
	 */
	private Display					display;
	private Shell					shell;
	private CompositeSubjectInfo	subjectInfo;
	private CompositeConfiguration	configurationInfo;
	private CompositeControl		controlInfo;
	private ProgressBar				progressBar;
	private Text					textLogging;
	private String[]				setups;
	private String[]				availableStudyIds;
	private String[]				availableInstitutionIds;

	public MelveVanWindowControl(LifeCycleManager lifeCycleManager,
			String[] setups, String[] availableStudyIds, String[] availableInstitutionIds) {

		super(lifeCycleManager);
		display = Display.getDefault();
		shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setText("melveVan");
		shell.setSize(450, 600);
		// The icon image is an operating-system resource that garbage collection does not free;
		// the Dispose listener below releases it when the shell goes away.
		shell.setImage(new Image(display, ConstantsDesktop.IMAGE_PATH
				+ "melveVan.ico"));
		shell.addListener(SWT.Dispose, new Listener() {

			public void handleEvent(Event event) {

				shell.getImage().dispose();
			}
		});
		
		// set setups, which will be displayed as possible configuration input.
		this.setups = setups;
		this.availableInstitutionIds = availableInstitutionIds;
		this.availableStudyIds = availableStudyIds;
		// generateWidgets() runs last because the composites it builds read the setups and ID
		// arrays stored just above; called earlier, they would receive null.
		generateWidgets();
	}

	/**
	 * Generate and arrange all graphical elements.
	 */
	private void generateWidgets() {

		// define structure of form: subject data, configuration data,
		// controls, progress bar and logging area
		FormLayout layout = new FormLayout();
		layout.marginTop = 5;
		layout.marginRight = 5;
		layout.marginLeft = 5;
		layout.marginHeight = 5;
		layout.marginBottom = 5;
		shell.setLayout(layout);

		// 1. Part, subject data
		subjectInfo = new CompositeSubjectInfo(shell, SWT.NONE, availableStudyIds, availableInstitutionIds);
		FormData data1 = new FormData();
		// Subject area is pinned to the top and stretched across the width; with no bottom
		// attachment it keeps its preferred height.
		data1.top = new FormAttachment(0);
		data1.left = new FormAttachment(0);
		data1.right = new FormAttachment(100);
		subjectInfo.setLayoutData(data1);

		// 2. Part, Configuration data
		configurationInfo = new CompositeConfiguration(shell, SWT.NONE, setups);
		FormData data2 = new FormData();
		data2.top = new FormAttachment(subjectInfo, 5);
		data2.left = new FormAttachment(0);
		data2.right = new FormAttachment(100);
		// Its bottom is attached at 66% of the shell's height, so this area grows and shrinks with
		// the window while the control area follows directly below it.
		data2.bottom = new FormAttachment(66);
		configurationInfo.setLayoutData(data2);

		// 3. Part, controlling data
		controlInfo = new CompositeControl(shell, SWT.NONE);
		FormData data3 = new FormData();
		data3.top = new FormAttachment(configurationInfo, 5);
		data3.left = new FormAttachment(0);
		data3.right = new FormAttachment(100);
		controlInfo.setLayoutData(data3);

		// 4. Part, progress bar
		progressBar = new ProgressBar(shell, SWT.NONE);
		FormData data4 = new FormData();
		data4.left = new FormAttachment(0);
		data4.right = new FormAttachment(100);
		// The progress bar is pinned to the bottom edge and must exist before the log area's
		// layout data, which attaches to it.
		data4.bottom = new FormAttachment(100);
		progressBar.setLayoutData(data4);
		// Stays hidden until configuration starts; updateProgressbar toggles it.
		progressBar.setVisible(false);

		// 5. Part, logging data
		textLogging = new Text(shell, SWT.BORDER | SWT.V_SCROLL
				| SWT.READ_ONLY);
		FormData data5 = new FormData();
		data5.top = new FormAttachment(controlInfo, 5);
		data5.left = new FormAttachment(0);
		data5.right = new FormAttachment(100);
		// The log area fills the space between the control buttons and the progress bar, the
		// offset -5 leaving a 5-pixel gap above the bar.
		data5.bottom = new FormAttachment(progressBar, -5);
		textLogging.setLayoutData(data5);

		// add required listeners
		addListeners();
	}

	/**
	 * Registers the listeners of the widgets and of the life cycle manager.
	 */
	private void addListeners() {

		// configure
		configurationInfo.addConfigureListener(new Listener() {

			public void handleEvent(Event event) {

				configure();
				// Shows the bar at 0%; later values arrive through the configuration status
				// listener, and reaching CONFIG hides it again.
				updateProgressbar(true, 0);
			}
		});

		controlInfo.addTrainingListener(new Listener() {

			public void handleEvent(Event event) {

				getLifeCycleManager().train();
				log("Started Training.");
			}
		});

		controlInfo.addMeasuringListener(new Listener() {

			public void handleEvent(Event event) {

				getLifeCycleManager().measure();
				log("Started Measuring.");
			}
		});

		controlInfo.addStopListener(new Listener() {

			public void handleEvent(Event event) {

				getLifeCycleManager().stop();
				log("Stopped Measuring.");
			}
		});

		controlInfo.addNextSubjectListener(new Listener() {

			public void handleEvent(Event event) {

				// Restarts the manager for a new subject and hands the input areas back to the
				// user; the control buttons stay disabled until a new configuration reaches CONFIG
				// and enables training.
				getLifeCycleManager().restart();
				subjectInfo.setEnabled(true);
				configurationInfo.setEnabled(true);
				controlInfo.setEnabled(false);
			}
		});

		// system status has changed
		getLifeCycleManager().registerStatusChangedListener(
				new PropertyChangeListener() {

					// May be called off the UI thread, so each branch wraps its widget changes in
					// syncExec and checks isDisposed, as the window can already be closed when a
					// status arrives. States not listed in the switch are only logged.
					public void propertyChange(final PropertyChangeEvent e) {

						switch ((State) e.getNewValue()) {

						case START:
							// START locks all three areas while the system starts.
							display.syncExec(new Runnable() {

								public void run() {

									if (subjectInfo != null
											&& !subjectInfo.isDisposed())
										subjectInfo.setEnabled(false);
									if (configurationInfo != null
											&& !configurationInfo.isDisposed())
										configurationInfo.setEnabled(false);
									if (controlInfo != null
											&& !controlInfo.isDisposed())
										controlInfo.setEnabled(false);
								}
							});
							break;
						case CONFIG:
							// CONFIG ends configuration: the progress bar is hidden and training
							// becomes available.
							updateProgressbar(false, 0);
							display.syncExec(new Runnable() {

								public void run() {

									if (controlInfo != null
											&& !controlInfo.isDisposed())
										controlInfo.enableTraining();
								}
							});
							break;
						case TRAINING:
							display.syncExec(new Runnable() {

								public void run() {

									if (controlInfo != null
											&& !controlInfo.isDisposed()) {
										controlInfo.enableStopping();
										// Measuring is offered alongside stopping only when the
										// manager reports that no further training is needed;
										// otherwise it waits for the allow-measuring listener.
										if (!getLifeCycleManager()
												.stillRequiresTraining())
											controlInfo.enableMeasuring();
									}
								}
							});
							break;
						case STOPPED:
							display.syncExec(new Runnable() {

								public void run() {

									if (controlInfo != null
											&& !controlInfo.isDisposed())
										controlInfo.enableNextSubject();
								}
							});
							break;
						// UNKNOWN disables the whole control area until another status enables
						// parts of it again.
						case UNKNOWN:
							display.syncExec(new Runnable() {

								public void run() {

									if (controlInfo != null
											&& !controlInfo.isDisposed())
										controlInfo.setEnabled(false);
								}
							});
							break;
						}
						log("System reached status \"" + e.getNewValue()
								+ "\".");
					}
				});

		// system is allowed to measure
		getLifeCycleManager().registerAllowMeasuringChangedListener(
				new PropertyChangeListener() {

					public void propertyChange(final PropertyChangeEvent evt) {

						display.syncExec(new Runnable() {

							public void run() {

								// Only a true value acts here; false leaves the buttons as they
								// are.
								if ((Boolean) evt.getNewValue()
										&& controlInfo != null
										&& !controlInfo.isDisposed())
									controlInfo.enableMeasuring();
							}
						});
					}
				});

		// registers progressbar of configuration
		getLifeCycleManager().registerConfigStatusChangedListener(
				new PropertyChangeListener() {

					public void propertyChange(PropertyChangeEvent e) {

						// The new value is taken as a percentage, e.g. 40 fills the bar to 40 of
						// its default 0 to 100 range.
						updateProgressbar(true, (Integer) e.getNewValue());
					}
				});

	}

	/**
	 * Tries to connect with current configuration.
	 */
	protected void configure() {

		// All four subject fields must be non-empty before any setup check runs; otherwise only
		// the warning at the end appears.
		if (!subjectInfo.getSubjectID().isEmpty()
				&& !subjectInfo.getSessionID().isEmpty() 
				&& !subjectInfo.getInstitutionID().isEmpty() 
				&& !subjectInfo.getStudyID().isEmpty()) {

			String message;
			// A setup must be chosen, and checkParameters must return null or an empty string for
			// the parameters; any other string is shown as the warning text and nothing is
			// started.
			if (configurationInfo.getSetup() == null) {

				MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
				box.setText("Missing information");
				box.setMessage("Please select Setup!");
				box.open();
				return;

			} else if (configurationInfo.getSetup().checkParameters(
					configurationInfo.getParameters()) != null
					&& !(message = configurationInfo.getSetup().checkParameters(
							configurationInfo.getParameters())).isEmpty()) {

				MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
				box.setText("Invalid parameter");
				box.setMessage(message);
				box.open();
				return;
			}

			// configure() is reached from a widget listener on the UI thread, where syncExec runs
			// the runnable at once, so the inputs are locked before the manager is called.
			display.syncExec(new Runnable() {

				public void run() {

					if (subjectInfo != null && !subjectInfo.isDisposed())
						if (configurationInfo != null
								&& !configurationInfo.isDisposed()) {
							configurationInfo.setEnabled(false);
							subjectInfo.setEnabled(false);
						}
				}
			});

			// initiate() receives the subject identity before configure() receives the setup and
			// its parameters; progress and the resulting CONFIG state come back through the
			// listeners registered in addListeners().
			getLifeCycleManager().initiate(subjectInfo.getSubjectID(),
					subjectInfo.getSessionID(),
					subjectInfo.getInstitutionID(), subjectInfo.getStudyID());
			getLifeCycleManager().configure(configurationInfo.getSetup(),
					configurationInfo.getParameters());
			log("Connected.");

		} else {

			MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
			box.setText("Missing information");
			box.setMessage("Please complete subject information!");
			box.open();
		}
	}

	/**
	 * Shows or hides the progress bar and sets its progress.
	 * 
	 * @param show
	 * @param percentage
	 */
	private void updateProgressbar(final boolean show, final int percentage) {

		// syncExec lets the manager's callbacks, which may come from other threads, update the
		// bar; the caller waits until it is done.
		display.syncExec(new Runnable() {

			public void run() {

				progressBar.setVisible(show);
				progressBar.setSelection(percentage);
			}
		});
	}

	/**
	 * Logs a message for user interaction. A log text will have this form:
	 * "HH:mm:ss | <text>"
	 * 
	 * @param text
	 */
	private void log(final String text) {

		display.syncExec(new Runnable() {

			public void run() {

				// Each entry starts on a new line with a zero-padded 24-hour time, e.g. 9:05:03
				// gives "09:05:03 | Connected."; because the newline comes first, the text area's
				// first line stays empty.
				textLogging.append("\n"
						+ (String.format("%02d", Calendar.getInstance().get(
								Calendar.HOUR_OF_DAY)))
						+ ":"
						+ String.format("%02d",
								Calendar.getInstance().get(Calendar.MINUTE))
						+ ":"
						+ String.format("%02d",
								Calendar.getInstance().get(Calendar.SECOND))
						+ " | " + text);
			}
		});
	}

	public void open() {

		if (shell != null) {
			shell.open();
			shell.layout();
			// Blocks the calling thread in the SWT event loop until the shell is disposed, by
			// close() or by the window's own close button; it must be called on the display's
			// thread.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
	}

	public void close() {

		if (shell != null && !shell.isDisposed()) {
			shell.close();
			// Disposing the shell also fires the Dispose listener, which frees the icon image.
			shell.dispose();
		}
	}

}
