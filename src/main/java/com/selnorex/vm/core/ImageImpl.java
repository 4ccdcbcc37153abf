/*
 * Wraps an Android Bitmap as a J2ME-style image. It can be built from a size, another image, a
 * transformed region, a stream, a resource name, encoded bytes or ARGB ints, and each constructor
 * has a matching static factory. Only the size constructor sets the mutable flag, and getGraphics
 * needs that flag. Images built from bytes or ints get a crc, which GraphicsImpl checks against
 * its replacement lists, and info records how the image was made.
 */
package com.selnorex.vm.core;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.selnorex.vm.VM;

import j2me.sample.J2MESampleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageImpl {

	private Bitmap bitmap;

	private boolean ismutable;

	public String info = "";
	
	/**
	 * Stays 0 for images that are not built from bytes or ints.
	 */
	public int crc = 0;
	
	static int count = 0;
	//int rgb[]的成员变量
	int[] rgb;

	public ImageImpl(int width, int height) {
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException();
		this.bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		this.ismutable = true;
		info = String.format("ImageImpl Create with int %d, int %d", width, height);
	}

	/**
	 * The copy is not marked mutable, and its crc stays 0.
	 */
	public ImageImpl(ImageImpl arg0) {
		this.bitmap = Bitmap.createBitmap(arg0.getBitmap());
		info = String.format("ImageImpl Create ImageImpl %s", arg0.toString());
	}

	/**
	 * The region is drawn through drawRegion, with anchor 0 at the origin of the new bitmap. The
	 * GraphicsImpl clip starts at the screen size, while the canvas limits drawing to the new
	 * bitmap.
	 */
	public ImageImpl(ImageImpl image, int x, int y, int width, int height, int transform) {
		if(x+width > image.getWidth() || y+height>image.getHeight() || width<0 || height<0 || x<0 || y < 0){
			throw new IllegalArgumentException("Area out of Image");
		}
		this.bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		new GraphicsImpl(canvas).drawRegion(image, x, y, width, height, transform, 0, 0, 0);
		
		info = String.format("ImageImpl Create ImageImpl %s, int %d, int %d, int %d, int %d, int %d", image.toString(), x, y, width, height, transform);
	}

	/**
	 * BitmapFactory returns null for data it cannot decode, and the width and height then report
	 * 0.
	 */
	public ImageImpl(InputStream arg0) {
		this.bitmap = BitmapFactory.decodeStream(arg0);
		info = String.format("ImageImpl Create InputStream %s", arg0.toString());
	}

	public ImageImpl(String arg0) throws IOException {
		InputStream is = VM.getResourceManager().open(null, arg0);
		this.bitmap = BitmapFactory.decodeStream(is);
		is.close();
		info = String.format("ImageImpl Create String %s", arg0);
	}

	/**
	 * getCrc is given the whole imageData array, not only the slice that arg1 and arg2 pick out
	 * for decoding.
	 */
	public ImageImpl(byte imageData[], int arg1, int arg2) {
		this.bitmap = BitmapFactory.decodeByteArray(imageData, arg1, arg2);
		info = String.format("ImageImpl Create byte imageData[], int %d, int %d", arg1, arg2);
		
		this.crc = Util.getCrc(imageData);
		if(J2MESampleActivity.DEBUG){
			String f = String.format("/mnt/sdcard/zzcs-apps/pngs/%d_%08x.png",  count, this.crc);
			File file = new File(f);
			count++;
			try {
				FileOutputStream fo = new FileOutputStream(file);
				bitmap.compress(CompressFormat.PNG,10,  fo);
				fo.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * arg1 and arg2 are the width and height, and arg3 is only recorded in info. The rgb array is
	 * kept by reference.
	 */
	public ImageImpl(int[] rgb, int arg1, int arg2, boolean arg3) {
		this.bitmap = Bitmap.createBitmap(rgb, arg1, arg2, Config.ARGB_8888);
		info = String.format("ImageImpl Create int rgb[], int %d, int %d, boolean %s", arg1, arg2, arg3);
		
		this.rgb = rgb;
		this.crc = Util.getCrc(rgb, arg1, arg2);
	
		if(J2MESampleActivity.DEBUG){
			String f = String.format("/mnt/sdcard/zzcs-apps/pngs/%d_%08x.png", count, this.crc);
			File file = new File(f);
			try {
				FileOutputStream fo = new FileOutputStream(file);
				bitmap.compress(CompressFormat.PNG, 10, fo);
				fo.close();
			
			} catch (Exception e) {
			}
			count++;
		}
	
		
	}

	public static ImageImpl createImage(int arg0, int arg1) {
		return new ImageImpl(arg0, arg1);
	}

	public static ImageImpl createImage(ImageImpl arg0) {
		return new ImageImpl(arg0);
	}

	public static ImageImpl createImage(ImageImpl arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		return new ImageImpl(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public static ImageImpl createImage(InputStream arg0) {
		return new ImageImpl(arg0);
	}

	public static ImageImpl createImage(String arg0) throws IOException {
		return new ImageImpl(arg0);
	}

	public static ImageImpl createImage(byte[] arg0, int arg1, int arg2) {
		return new ImageImpl(arg0, arg1, arg2);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public static ImageImpl createRGBImage(int rgb[], int arg1, int arg2, boolean arg3) {
		return new ImageImpl(rgb, arg1, arg2, arg3);
	}
	/**
	 * Each call makes a new Canvas. The clip is then set to the image's size, in place of the
	 * screen size the constructor set.
	 */
	public GraphicsImpl getGraphics() {
		if (!this.isMutable()) {
			throw new IllegalStateException("Image is immutable");
		}
		Canvas c = new Canvas(this.getBitmap());
		GraphicsImpl g = new GraphicsImpl(c);
		g.setClip(0, 0, getWidth(), getHeight());
		return g;
	}

	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	/**
	 * With offset 0, scanlength 10, width 10 and height 3, rgbData needs at least 10+20 = 30
	 * entries. With a negative scanlength, the last row starts at offset+scanlength*(height-1),
	 * which must not be below 0.
	 */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		// An empty area returns before any other check, even when rgbData is null.
		if(width<=0 || height <=0){
			return ;//如果宽度和高度为0的话 ，直接返回
		}
		if(x<0 || y < 0 || (x+width) > getWidth() || (y+height) > getHeight()){
			throw new IllegalArgumentException("Specified area exceeds bounds of image");
		}
		int absScanLength = 0;
		if(scanlength<0){
			absScanLength = -scanlength;
		}else{
			absScanLength = scanlength;
		}
		
		if( absScanLength< width){
			throw new IllegalArgumentException("abs value of scanlength is less than width");
		}
		if(rgbData==null){
			throw new NullPointerException("null rgbData");
		}
		if(offset<0 || (offset + width) > rgbData.length){
			throw new ArrayIndexOutOfBoundsException();
		}
		
		if(scanlength < 0){
			if( (offset + scanlength*(height-1)) < 0 ){
				throw new ArrayIndexOutOfBoundsException();
			}
		}else{
			if( (offset + width) + (scanlength *(height-1)) > rgbData.length){
				throw new ArrayIndexOutOfBoundsException();
			}
		}
		
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public boolean isMutable() {
		return ismutable;
	}
}
