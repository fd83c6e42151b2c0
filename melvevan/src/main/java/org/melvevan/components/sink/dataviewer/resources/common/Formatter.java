package org.melvevan.components.sink.dataviewer.resources.common;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Colours for the channels drawn by the data viewers.
 */
public class Formatter {

	/**
	 * Returns a distinct colour for each channel. The hues follow each other by the golden
	 * angle, so that neighbouring channels differ clearly; the colours are bright to be seen
	 * on the dark canvas.
	 * @param channel index of the channel, starting at 0.
	 * @return the colour of the channel.
	 */
	public static Color getColor(int channel) {
		// Hue in degrees with saturation and brightness; e.g. channel 3 gives 412.5 % 360 = 52.5.
		// channel must not be negative, as RGB refuses a negative hue.
		RGB rgb = new RGB((channel * 137.5f) % 360, 0.6f, 1f);
		return SWTResourceManager.getColor(rgb.red, rgb.green, rgb.blue);
	}
}
