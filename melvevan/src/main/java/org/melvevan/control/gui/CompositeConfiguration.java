/*
 * Lets the operator pick a setup, type its parameters and press Configure. Picking an item reads
 * that setup's file at once into the Setup that getSetup returns, and a read error shows a warning
 * and leaves no setup. Configure listeners then fetch getSetup and getParameters, and
 * getParameters parses the text again on each call.
 */
package org.melvevan.control.gui;

import java.io.IOException;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.melvevan.config.Setup;

/**
 * Part of the main window for the configuration: the choice of a setup, its
 * parameters (one NAME=VALUE a line) and the button that configures it.
 */
public class CompositeConfiguration extends Composite {

	/**
	 * Read-only, so only the names passed to the constructor can be picked; each name is read from
	 * SETUP_PATH/<name>.setup.
	 */
	private Combo	comboSetup;
	private Text	textParameters;
	private Button	buttonConfigure;
	/**
	 * Null until a selection is read without error, and null again after a failed read, so a
	 * Configure listener has to check it.
	 */
	private Setup	setup;

	public CompositeConfiguration(Composite parent, int style, String[] setups) {

		super(parent, style);
		setLayout(new GridLayout());

		Group group = new Group(this, SWT.NONE);
		group.setText("Configuration");
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(group, SWT.NONE).setText("Setup:");
		comboSetup = new Combo(group, SWT.READ_ONLY);
		comboSetup.setItems(setups);
		comboSetup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		comboSetup.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {

				try {
					// The file is read on every selection, even when the same item is picked
					// again, so reselecting picks up edits to the file.
					setup = new Setup(comboSetup.getText());
				} catch (IOException e) {
					// Clearing the setup keeps the previously read one from being configured after
					// a different choice failed to load.
					setup = null;
					MessageBox box = new MessageBox(getShell(), SWT.ICON_WARNING
							| SWT.OK);
					box.setText("Invalid setup");
					box.setMessage("Setup cannot be read: " + e.getMessage());
					box.open();
				}
			}
		});

		new Label(group, SWT.NONE).setText("Parameters:");
		textParameters = new Text(group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		textParameters.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		buttonConfigure = new Button(group, SWT.PUSH);
		buttonConfigure.setText("Configure");
		// Spans both grid columns and sits at the right end below the parameters.
		buttonConfigure.setLayoutData(new GridData(SWT.END, SWT.CENTER, true,
				false, 2, 1));
	}

	public void addConfigureListener(Listener listener) {

		buttonConfigure.addListener(SWT.Selection, listener);
	}

	/**
	 * @return the chosen setup, or null while none is chosen.
	 */
	public Setup getSetup() {

		return setup;
	}

	/**
	 * @return the parameters, one for each NAME=VALUE line.
	 */
	public HashMap<String, String> getParameters() {

		HashMap<String, String> parameters = new HashMap<String, String>();
		// The pattern \R matches any line break (\n, \r\n or \r); lines without '=' are skipped,
		// the name ends at the first '=' (so "A=b=c" gives A to "b=c"), both sides are trimmed,
		// and a repeated name keeps its last value.
		for (String line : textParameters.getText().split("\\R"))
			if (line.contains("="))
				parameters.put(line.substring(0, line.indexOf('=')).trim(),
						line.substring(line.indexOf('=') + 1).trim());
		return parameters;
	}
}
