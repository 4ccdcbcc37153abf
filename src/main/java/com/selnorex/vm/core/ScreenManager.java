package com.selnorex.vm.core;

import android.app.Activity;
import android.view.View;

/**
 * Holds the view that shows the J2ME screen. The screen size is the source size the game draws at;
 * the view scales it to the display.
 */
public class ScreenManager {

	private CanvasImpl canvasImpl;

	private int screenWidth;
	private int screenHeight;

	public ScreenManager(Activity activity) {
		canvasImpl = new CanvasImpl(activity);
	}

	/**
	 * The bitmap is made here at showWidth x showHeight. Scaling is on whenever either factor is
	 * not 1.
	 */
	public void init(int showWidth, int showHeight, float scaleX, float scaleY) {
		screenWidth = showWidth;
		screenHeight = showHeight;
		canvasImpl.setScale(scaleX != 1f || scaleY != 1f, scaleX, scaleY, showWidth, showHeight);
	}

	public CanvasImpl getCanvasImpl() {
		return canvasImpl;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public View getView() {
		return canvasImpl;
	}
}
