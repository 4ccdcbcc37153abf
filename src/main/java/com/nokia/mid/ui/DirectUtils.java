package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

	/**
	 * The runtime's Graphics is itself the DirectGraphics.
	 */
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return g;
	}
}
