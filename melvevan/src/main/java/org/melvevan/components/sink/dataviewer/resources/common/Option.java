package org.melvevan.components.sink.dataviewer.resources.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * An option the user can select, either as item in a {@link DropDownMenu} or as item on a
 * tool bar.
 */
public class Option {

	// Only one of both is used.
	private MenuItem menuItem;
	/**
	 * Exactly one of both is set, by the constructor used; every method branches on menuItem being
	 * null.
	 */
	private ToolItem toolItem;

	/**
	 * Creates an option in the menu.
	 * @param menu menu holding the option.
	 * @param style style of the item, e.g. SWT.CHECK.
	 */
	public Option(DropDownMenu menu, int style) {
		menuItem = new MenuItem(menu.getMenu(), style);
	}

	/**
	 * Creates an option on the tool bar.
	 * @param toolBar tool bar holding the option.
	 * @param style style of the item, e.g. SWT.CHECK.
	 */
	public Option(ToolBar toolBar, int style) {
		toolItem = new ToolItem(toolBar, style);
	}

	/**
	 * Sets the text shown for the option.
	 * @param text text to show.
	 */
	public void setText(String text) {
		getItem().setText(text);
	}

	/**
	 * Selects or deselects the option, without telling the listeners.
	 * @param selected the new selection.
	 */
	public void setSelected(boolean selected) {
		if (menuItem != null) {
			menuItem.setSelection(selected);
		} else {
			toolItem.setSelection(selected);
		}
	}

	/**
	 * Adds a listener that hears each selection of the option by the user.
	 * @param listener listener to add.
	 */
	public void addSelectionListener(final OptionSelectedListener listener) {
		getItem().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The selection is read when the event arrives, after SWT has toggled a check
				// item, so the listener gets the new state.
				listener.optionSelected(isSelected());
			}
		});
	}

	private boolean isSelected() {
		if (menuItem != null) {
			return menuItem.getSelection();
		}
		return toolItem.getSelection();
	}

	/**
	 * Item is the shared base of MenuItem and ToolItem and carries setText and addListener.
	 */
	private Item getItem() {
		if (menuItem != null) {
			return menuItem;
		}
		return toolItem;
	}
}
