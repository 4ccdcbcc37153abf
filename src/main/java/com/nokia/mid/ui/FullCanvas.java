package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that covers the whole screen, as every Canvas here does.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		super();
	}
}
