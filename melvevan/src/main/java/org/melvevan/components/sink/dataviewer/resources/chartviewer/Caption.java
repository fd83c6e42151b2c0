package org.melvevan.components.sink.dataviewer.resources.chartviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Composite allowing to add custom colored caption and informations. 
 */
public class Caption extends Composite {
	
	Composite generalInfo;
	Composite channels;
	Color bgColor = SWTResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND);
	
	/**
	 * Creates empty caption composite.
	 * @param parent parent of the caption.
	 */
	public Caption(Composite parent) {
		super(parent, SWT.NONE);
		this.setLayout(new FillLayout());

		this.generateWidgets();
	}

	/**
	 * Creates the widgets for the caption.
	 */
	private void generateWidgets(){
		// Create sash form.
		SashForm sashForm = new SashForm(this, SWT.HORIZONTAL);
		
		// Create composite for static information and layout grid.
		generalInfo = new Composite(sashForm, SWT.VERTICAL);
		GridLayout layout = new GridLayout();
		// With two columns, each addInfo call fills one row: the label on the left and its value
		// on the right.
		layout.numColumns = 2;
		generalInfo.setLayout(layout);
		
		// Create composite for channels and layout rows.
		channels = new Composite(sashForm, SWT.VERTICAL);
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		channels.setLayout(rowLayout);
		channels.setBackground(bgColor);
	}

	/**
	 * Adds a channel to the caption
	 * @param caption caption to display.
	 * @param color color of the caption.
	 */
	public void addChannel(String caption, Color color){
		// Create a read-only styledtext in the channels-composite
		StyledText styledText = new StyledText(channels, SWT.SINGLE);
		styledText.setEditable(false);
		styledText.setText(caption);
		StyleRange range = new StyleRange();
		range.start = 0;
		// The style range spans the whole caption, so all of it is drawn in the given color.
		range.length = styledText.getText().length();
		range.foreground = color;
		range.background = bgColor;
		styledText.setStyleRange(range);
		
		styledText.setBackground(bgColor);
	}
	
	/**
	 * Adds a new line of static information.
	 * @param infoName Name of the piece of information.
	 * @param infoValue Value of the piece of information.
	 */
	public void addInfo(String infoName, String infoValue){
		Label label = new Label(generalInfo, SWT.NONE);
		label.setBackground(generalInfo.getBackground());
		// A null name or value leaves that cell blank but still creates it, so labels and values
		// stay paired in the two columns.
		if(infoName != null)
			label.setText(infoName);
		
		Text text = new Text(generalInfo, SWT.NONE);
		if(infoValue != null)
			text.setText(infoValue);
		
		text.setEditable(false);
	}

	/**
	 * Sets new caption background for the channels-composite.
	 * @param bgColor the bgColor to set
	 */
	public void setCaptionColor(Color bgColor) {
		this.bgColor = bgColor;
		// Only the composite and channels added later take the new color. Channels already added
		// keep the background they were created with.
		this.channels.setBackground(bgColor);
	}

}
