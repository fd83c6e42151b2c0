package org.melvevan.components.sink.dataviewer.resources.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Tool item that opens a menu below itself. The menu is filled with {@link Option}s.
 */
public class DropDownMenu {

	private ToolItem item;
	private Menu menu;

	/**
	 * Creates the tool item and its (empty) menu.
	 * @param parent tool bar holding the item.
	 * @param text text of the item.
	 * @param toolTip tool tip of the item.
	 */
	public DropDownMenu(final ToolBar parent, String text, String toolTip) {
		item = new ToolItem(parent, SWT.DROP_DOWN);
		item.setText(text);
		item.setToolTipText(toolTip);
		// A pop-up of the shell is not placed by the tool bar, so its location is set on each
		// click.
		menu = new Menu(parent.getShell(), SWT.POP_UP);
		// Keep the menu with its item, so that the widget tree leads to it.
		item.setData(menu);

		// Open the menu below the item, wherever the item is clicked.
		item.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Rectangle bounds = item.getBounds();
				// Item bounds are relative to the tool bar; converting through it gives the screen
				// point of the item's lower-left corner.
				Point location = parent.toDisplay(bounds.x, bounds.y + bounds.height);
				menu.setLocation(location);
				menu.setVisible(true);
			}
		});
	}

	/**
	 * @return the menu opened by the item.
	 */
	Menu getMenu() {
		// Package-private, so only classes here, such as Option, reach the menu to add items.
		return menu;
	}
}
