/*
 * Shows fields for the subject, session, institution and study IDs in a two-column grid of labels
 * and fields. The institution and study lists come from the caller and can't be typed into. The
 * getters read the widgets' current text on each call, with no checks, so callers get whatever is
 * shown.
 */
package org.melvevan.control.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Part of the main window for the subject's data: subject ID, session ID,
 * institution ID and study ID.
 */
public class CompositeSubjectInfo extends Composite {

	/**
	 * Free text, unlike the two read-only combos below.
	 */
	private Text	textSubjectID;
	private Text	textSessionID;
	private Combo	comboInstitutionID;
	private Combo	comboStudyID;

	/**
	 * Study IDs come before institution IDs here, the reverse of the order of their rows.
	 */
	public CompositeSubjectInfo(Composite parent, int style,
			String[] studyIds, String[] institutionIds) {

		super(parent, style);
		setLayout(new GridLayout());

		Group group = new Group(this, SWT.NONE);
		group.setText("Subject");
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		textSubjectID = new Text(createLabel(group, "Subject ID:"),
				SWT.BORDER);
		textSubjectID.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		textSessionID = new Text(createLabel(group, "Session ID:"),
				SWT.BORDER);
		textSessionID.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		comboInstitutionID = new Combo(createLabel(group, "Institution ID:"),
				SWT.READ_ONLY);
		comboInstitutionID.setItems(institutionIds);
		comboInstitutionID.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		comboStudyID = new Combo(createLabel(group, "Study ID:"),
				SWT.READ_ONLY);
		comboStudyID.setItems(studyIds);
		comboStudyID.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
	}

	/**
	 * Adds a label to the group and returns the group for the field beside it.
	 */
	private Composite createLabel(Composite group, String text) {

		// The label is created before its field because GridLayout fills cells in creation order:
		// the label takes the left column and the next widget the right.
		new Label(group, SWT.NONE).setText(text);
		return group;
	}

	public String getSubjectID() {

		return textSubjectID.getText();
	}

	public String getSessionID() {

		return textSessionID.getText();
	}

	public String getInstitutionID() {

		// The combo is read-only, so a selection is always one of the institution IDs passed in.
		return comboInstitutionID.getText();
	}

	public String getStudyID() {

		return comboStudyID.getText();
	}
}
