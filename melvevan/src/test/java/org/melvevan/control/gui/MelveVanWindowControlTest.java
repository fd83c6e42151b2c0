/*
 * Checks that the main window refuses Configure until subject, session, institution, study, setup
 * and parameters are all given, and only then hands them to the life cycle manager. A Manager
 * subclass records the calls instead of acting on them; widgets are found by type in the shell's
 * tree and driven by setting texts and firing the events a user would cause. Each refusal shows a
 * modal message box, which a timer closes by posting Enter.
 */
package org.melvevan.control.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.melvevan.config.Setup;
import org.melvevan.core.LifeCycleManager;

public class MelveVanWindowControlTest {

	/** Keeps what the window hands to the manager. */
	private static class Manager extends LifeCycleManager {

		String[]				subject;
		Setup					setup;
		HashMap<String, String>	parameters;

		public void initiate(String subjectID, String sessionID,
				String institutionID, String studyID) {

			subject = new String[] { subjectID, sessionID, institutionID,
					studyID };
		}

		public void configure(Setup setup, HashMap<String, String> parameters) {

			this.setup = setup;
			this.parameters = parameters;
		}
	}

	private Display	display	= Display.getDefault();
	private boolean	boxClosed;

	private static <T> List<T> find(Composite parent, Class<T> type) {

		// Searches depth first, so the index a test uses counts widgets in that order across
		// nested composites.
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	private static void select(Combo combo, int index) {

		// select sends no Selection event, so it is fired by hand to run the window's listener.
		combo.select(index);
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Presses Configure, expecting a message box, which is closed with Enter.
	 */
	private void configureRefused(Button configure) {

		boxClosed = false;
		// The Selection call below does not return while the modal box is open; the timer, run by
		// the box's event loop, posts Enter and marks the box closed. If no box opens, the call
		// returns before the timer fires and boxClosed is still false.
		display.timerExec(500, new Runnable() {

			public void run() {

				Event key = new Event();
				key.type = SWT.KeyDown;
				key.keyCode = SWT.CR;
				display.post(key);
				key.type = SWT.KeyUp;
				display.post(key);
				boxClosed = true;
			}
		});
		configure.notifyListeners(SWT.Selection, new Event());
		assertTrue("no message box", boxClosed);
	}

	@Test
	public void configureChecksInputAndHandsItToTheManager() {

		Manager manager = new Manager();
		MelveVanWindowControl window = new MelveVanWindowControl(manager,
				new String[] { "heart", "skinconductance" }, new String[] {
						"Study01", "Study02" }, new String[] { "Institute01" });
		// The newest shell is the window just built; it is opened directly, since the control's
		// open runs until the window closes, as MelveVan.run shows.
		Shell shell = display.getShells()[display.getShells().length - 1];
		assertEquals("melveVan", shell.getText());
		shell.open();
		CompositeSubjectInfo subject = find(shell, CompositeSubjectInfo.class)
				.get(0);
		CompositeConfiguration configuration = find(shell,
				CompositeConfiguration.class).get(0);
		assertEquals(1, find(shell, CompositeControl.class).size());
		Button configure = find(configuration, Button.class).get(0);
		Text parameters = find(configuration, Text.class).get(0);

		find(subject, Text.class).get(0).setText("S01");
		configureRefused(configure);

		find(subject, Text.class).get(1).setText("1");
		select(find(subject, Combo.class).get(0), 0);
		select(find(subject, Combo.class).get(1), 1);
		// Subject, session, institution and study are now given, but no setup is chosen yet, so
		// Configure is still refused.
		configureRefused(configure);

		select(find(configuration, Combo.class).get(0), 0);
		parameters.setText("PORT= ");
		configureRefused(configure);
		assertNull(manager.subject);
		assertNull(manager.setup);

		parameters.setText("PORT=recording.txt");
		configure.notifyListeners(SWT.Selection, new Event());
		// The manager gets subject, session, institution and study in that order; Study02 is index
		// 1 of the studies.
		assertEquals("[S01, 1, Institute01, Study02]", java.util.Arrays
				.toString(manager.subject));
		assertEquals("heart", manager.setup.getName());
		assertEquals("recording.txt", manager.parameters.get("PORT"));
		// Searched depth first, the fourth Text is the one that ends in "| Connected." once
		// configuring has gone through.
		assertTrue(find(shell, Text.class).get(3).getText().endsWith(
				"| Connected."));
		window.close();
	}
}
