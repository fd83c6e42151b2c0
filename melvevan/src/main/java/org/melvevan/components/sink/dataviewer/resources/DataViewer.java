package org.melvevan.components.sink.dataviewer.resources;

import org.eclipse.swt.widgets.Composite;
import org.melvevan.core.data.DataEntry;

/**
 * Abstract class for data viewers allowing a uniform design of different sublasses
 * for different purposes.
 */
public abstract class DataViewer<DataType extends DataEntry> extends Composite {

	/**
	 * Creates a new data viewer.
	 * @param parent parent of the created data viewer
	 * @param style style of the created data viewer
	 */
	public DataViewer(Composite parent, int style) {
		// Parent and style pass unchanged to the SWT Composite. The viewer adds no widgets of its
		// own, so subclasses supply the content and implement draw.
		super(parent, style);
	}
	
	/**
	 * Adds given data to the corresponding graph.
	 * @param data data to plot.
	 */
	public abstract void draw(DataType data);
}
