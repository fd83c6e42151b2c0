package org.melvevan.components.sink.dataviewer.resources.common;

/**
 * Listener that hears when an {@link Option} is selected or deselected.
 */
public interface OptionSelectedListener {

	/**
	 * Called after the user changed the selection of the option.
	 * @param selected the new selection of the option.
	 */
	public void optionSelected(boolean selected);
}
