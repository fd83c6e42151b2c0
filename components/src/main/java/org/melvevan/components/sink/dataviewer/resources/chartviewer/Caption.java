/*
 * Builds a caption panel split by a horizontal sash: the left pane lays out name/value pairs in a
 * two-column grid, and the right pane stacks channel names vertically, each in its own color on a
 * shared background. Callers fill it after construction through addInfo and addChannel, and
 * setCaptionColor changes the background that channel entries added later will use.
 */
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

public class Caption extends Composite{

	Composite generalInfo;
	Composite channels;
	
	Color bgColor = SWTResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND);
	
	/**
	 * Create the composite.
	 * @param parent
	 */
	public Caption(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		generateWidgets();
	}

	private void generateWidgets(){
		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		
		generalInfo = new Composite(sash, SWT.V_SCROLL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		generalInfo.setLayout(layout);
		
		channels = new Composite(sash, SWT.V_SCROLL);
		channels.setLayout(new RowLayout(SWT.VERTICAL));
		channels.setBackground(bgColor);
	}
	
	/**
	 * The style range spans the whole name, so the text shows entirely in the given color; each
	 * entry keeps the background that was current when it was added.
	 */
	public void addChannel(String name, Color color){
		StyledText txtChannel = new StyledText(channels, SWT.SINGLE);		
		txtChannel.setEditable(false);
		txtChannel.setText(name);
		
		StyleRange style = new StyleRange();
		style.start = 0;
		style.length = txtChannel.getText().length();
		style.foreground = color;
		style.background = bgColor;		
		
		txtChannel.setStyleRange(style);
		txtChannel.setBackground(bgColor);
	}
	
		
	/**
	 * Adds a label and a read-only text, which the two-column grid places side by side as one row;
	 * a null name or value leaves that cell empty.
	 */
	public void addInfo(String name, String value){
		Label lblName = new Label(generalInfo, SWT.NONE);
		lblName.setBackground(generalInfo.getBackground());
		if(name != null){
			lblName.setText(name);
		}
		Text txtValue = new Text(generalInfo, SWT.NONE);		
		if(value != null){
			txtValue.setText(value);
		}
		txtValue.setEditable(false);
	}
			
	/**
	 * Existing channel entries keep their own background; only the pane and entries added
	 * afterwards get the new color.
	 */
	public void setCaptionColor(Color color){
		bgColor = color;
		channels.setBackground(color);
	}
	
	
} // Caption
