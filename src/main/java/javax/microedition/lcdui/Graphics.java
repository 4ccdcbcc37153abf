/*
 * Sends MIDP drawing calls, and the DirectGraphics interface, to one GraphicsImpl. Canvas rebinds
 * that impl to each frame's Android canvas, and Image.getGraphics wraps an image's own impl, so
 * one class serves both screen and off-screen drawing.
 */
package javax.microedition.lcdui;

import com.nokia.mid.ui.DirectGraphics;
import com.selnorex.vm.core.GraphicsImpl;

/**
 * MIDP Graphics over a GraphicsImpl; each call goes to the GraphicsImpl method of the same name.
 */
public class Graphics implements DirectGraphics {

	/**
	 * MIDP anchor bits, passed unchanged to drawString, drawImage and drawRegion; TOP | LEFT is
	 * 20.
	 */
	public static final int LEFT = 4;
	public static final int TOP = 16;

	/**
	 * Package-private so Canvas can rebind it each frame without making a new Graphics.
	 */
	GraphicsImpl impl;

	public Graphics(GraphicsImpl impl) {
		this.impl = impl;
	}

	/**
	 * Called by CanvasImpl after each frame: the clip goes back to the whole screen.
	 */
	public void clear() {
		impl.clear();
	}

	/**
	 * Clip state lives in GraphicsImpl, so a clip set during paint stays until CanvasImpl calls
	 * clear.
	 */
	public void setClip(int x, int y, int width, int height) {
		impl.setClip(x, y, width, height);
	}

	public int getClipX() {
		return impl.getClipX();
	}

	public int getClipY() {
		return impl.getClipY();
	}

	public int getClipWidth() {
		return impl.getClipWidth();
	}

	public int getClipHeight() {
		return impl.getClipHeight();
	}

	public void setColor(int RGB) {
		impl.setColor(RGB);
	}

	/**
	 * 0x00RRGGBB as in MIDP; GraphicsImpl keeps the paint's full alpha in the high byte.
	 */
	public int getColor() {
		// The mask drops the high byte: an opaque red 0xFFFF0000 comes back as 0x00FF0000.
		return impl.getColor() & 0xFFFFFF;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		impl.drawLine(x1, y1, x2, y2);
	}

	public void drawRect(int x, int y, int width, int height) {
		impl.drawRect(x, y, width, height);
	}

	public void fillRect(int x, int y, int width, int height) {
		impl.fillRect(x, y, width, height);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		impl.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		impl.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		impl.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public void drawString(String str, int x, int y, int anchor) {
		impl.drawString(str, x, y, anchor);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		// Only the image's ImageImpl goes on, so a null img throws NullPointerException here.
		impl.drawImage(img.impl, x, y, anchor);
	}

	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		impl.drawRegion(src.impl, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		impl.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
	}
}
