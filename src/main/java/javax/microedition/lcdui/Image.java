/*
 * Wraps an ImageImpl; the static factories are the only way to make one, and each passes its
 * arguments straight to the matching ImageImpl factory.
 */
package javax.microedition.lcdui;

import com.selnorex.vm.core.ImageImpl;

/**
 * MIDP Image over an ImageImpl.
 */
public class Image {

	/**
	 * Package-private so Graphics can hand it to GraphicsImpl when drawing.
	 */
	ImageImpl impl;

	private Image(ImageImpl impl) {
		this.impl = impl;
	}

	public static Image createImage(int width, int height) {
		return new Image(ImageImpl.createImage(width, height));
	}

	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		return new Image(ImageImpl.createImage(imageData, imageOffset, imageLength));
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		return new Image(ImageImpl.createRGBImage(rgb, width, height, processAlpha));
	}

	/**
	 * Each call makes a new Graphics, so two calls never return the same object.
	 */
	public Graphics getGraphics() {
		return new Graphics(impl.getGraphics());
	}

	public int getWidth() {
		return impl.getWidth();
	}

	public int getHeight() {
		return impl.getHeight();
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		impl.getRGB(rgbData, offset, scanlength, x, y, width, height);
	}
}
