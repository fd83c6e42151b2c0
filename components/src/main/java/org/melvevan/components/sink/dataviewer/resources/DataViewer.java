/*
 * Base for SWT composites that render one data entry of a given type on each draw call.
 */
package org.melvevan.components.sink.dataviewer.resources;

import org.eclipse.swt.widgets.Composite;
import org.melvevan.core.data.DataEntry;

public abstract class DataViewer<DataType extends DataEntry> 
extends Composite {

	public DataViewer(Composite parent, int style) {
		super(parent, style);
	}
			
	public abstract void draw(DataType data);	
}
