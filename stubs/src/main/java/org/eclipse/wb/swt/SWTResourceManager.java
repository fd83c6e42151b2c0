/*
 * Stand-in for WindowBuilder's SWTResourceManager, which no registry serves:
 * only the two calls the data viewers make. Colours are made once on the
 * display and kept.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static HashMap<RGB, Color>	colors	= new HashMap<RGB, Color>();

	/**
	 * @param systemColorId
	 *            one of SWT.COLOR_*
	 * @return the display's system colour.
	 */
	public static Color getColor(int systemColorId) {

		return Display.getDefault().getSystemColor(systemColorId);
	}

	/**
	 * @return the colour of the given components, made on first use.
	 */
	public static Color getColor(int red, int green, int blue) {

		RGB rgb = new RGB(red, green, blue);
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}
}
