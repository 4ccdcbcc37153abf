package com.selnorex.vm.core;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font as the Paint that draws it.
 */
public class FontImpl {

	Paint paint;

	private FontImpl() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT);
		// the game sets its lines of text 10 source pixels apart
		paint.setTextSize(10);
	}

	/**
	 * A new instance each call: GraphicsImpl sets its colour on the font's paint, and a shared one
	 * would carry one Graphics' colour into another.
	 */
	public static FontImpl getDefaultFont() {
		return new FontImpl();
	}
}
