package org.melvevan.components.sink.dataviewer.resources.common;

/**
 * Listener that hears when the user edited the border values of a {@link ValueScale}.
 */
public interface ValueScaleListener {

	/**
	 * Called after the user entered new, valid border values.
	 */
	public void valuesChanged();
}
