/*
 * Draws J2ME-style graphics calls onto an Android Canvas. Each drawing method sets the style of
 * the shared Paint and forwards the call, turning width and height arguments into right and bottom
 * edges and turning anchor flags into a top-left position. The clip rectangle is kept in the clip
 * field so the getters can answer without asking the canvas, and setClip, clipRect, translate and
 * drawRegion keep that copy in step with the canvas. Images and RGB arrays whose crc is listed are
 * drawn from asset PNGs instead, and those bitmaps are cached in a static table that every
 * instance shares. Text is drawn with the current FontImpl's own paint, so each color setter
 * updates both paints.
 */
package com.selnorex.vm.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.selnorex.vm.VM;

import j2me.sample.J2MESampleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class GraphicsImpl {

	private Canvas canvas;

	private Paint paint;

	/**
	 * Keyed by the crc as eight lowercase hex digits, the same string that names the asset file;
	 * decoded bitmaps stay here for the life of the class and are shared by every instance.
	 */
	private static HashMap crcBitmapTable = new HashMap();
	
	/**
	 * Numbers the drawRegion debug dumps so that each file name differs; it is static, so all
	 * instances share the sequence.
	 */
	private static int count = 0;
	/**
	 * Five pixels on and five off, with no phase; setStrokeStyle installs it for the dotted style.
	 */
	private static final DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5,5},0);
	
	// images with these crc values are replaced by bitmaps from the assets
	private int[] undrawCrc = new int[] {
	    -695975210, -1929324943, -2103885835, -366345458,
		931883334,
	};
	
	/**
	 * Crc values that drawRGB replaces with asset bitmaps, looked up the same way as undrawCrc.
	 */
	private int[] undrawRgb = new int[] {
	};
	
	private boolean checkcrc = true;

	/**
	 * Scans undrawCrc in order and stops at the first equal value; any crc that is not listed
	 * returns false.
	 */
	private boolean checkCRC(int crc){
		int p = undrawCrc.length;
		boolean found = false;
		
		for(int i=0; i<p; i++){
			if(crc == undrawCrc[i]){
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Same linear scan as checkCRC, but over undrawRgb, for the crc that drawRGB computes.
	 */
	private boolean checkRGB(int crc){
		int p = undrawRgb.length;
		boolean found = false;
		
		for(int i=0; i<p; i++){
			if(crc == undrawRgb[i]){
				found = true;
				break;
			}
		}
		
		return found;
	}
	private FontImpl font = FontImpl.getDefaultFont();

	/**
	 * Holds only 0 (solid) or 1 (dotted), because setStrokeStyle rejects anything else.
	 */
	private int strokeStyle = 0;

	/**
	 * Running totals of translate calls, reported by the getters only; drawing coordinates are not
	 * adjusted by hand, because the canvas matrix already carries the shift.
	 */
	private int translateX = 0;
	private int translateY = 0;
	/**
	 * Used for the screen canvas: the clip starts at the screen size from the screen manager,
	 * whatever the canvas itself covers. Calling setFont copies the paint color into the font
	 * paint.
	 */
	public GraphicsImpl(Canvas canvas) {
		this.canvas = canvas;
		this.paint = new Paint();
		paint.setAntiAlias(true);
		clip = new Rect(0, 0, VM.getScreenManager().getScreenWidth(), VM.getScreenManager().getScreenHeight());
		setFont(FontImpl.getDefaultFont());
		checkcrc = true;
	}

	/**
	 * Draws straight into the image's bitmap, so later draws change that image; Android's Canvas
	 * needs a mutable bitmap here. The clip starts at the image's size.
	 */
	public GraphicsImpl(ImageImpl image) {
		this.canvas = new Canvas(image.getBitmap());
		this.paint = new Paint();
		paint.setAntiAlias(true);
		this.clip = new Rect(0, 0, image.getWidth(), image.getHeight());
		setFont(FontImpl.getDefaultFont());
	}

	/**
	 * Only resets the clip to the full screen; no pixels are erased.
	 */
	public void clear() {
		setClip(0, 0, VM.getScreenManager().getScreenWidth(), VM.getScreenManager().getScreenHeight());
	}

	/**
	 * The canvas intersects this box with its current clip, and reading the bounds back keeps the
	 * clip field equal to the real result, in translated coordinates.
	 */
	public void clipRect(int arg0, int arg1, int arg2, int arg3) {
		canvas.clipRect(arg0, arg1, arg0 + arg2, arg1 + arg3);
		clip = canvas.getClipBounds();
	}

	public void copyArea(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6) {
	}

	/**
	 * The false argument leaves out the lines to the centre, so only the curve is stroked; fillArc
	 * passes true to get a wedge.
	 */
	public void drawArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		paint.setStyle(Style.STROKE);
		// J2ME angles run counter-clockwise and Android's clockwise, so both are negated.
		canvas.drawArc(new RectF(arg0, arg1, arg0 + arg2, arg1 + arg3), -arg4, -arg5, false, paint);
	}

	public void drawChar(char arg0, int arg1, int arg2, int arg3) {
		drawString(String.valueOf(arg0), arg1, arg2, arg3);
	}

	/**
	 * arg1 is the start offset and arg2 the count of chars taken from arg0.
	 */
	public void drawChars(char[] arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		drawString(new String(arg0, arg1, arg2), arg3, arg4, arg5);
	}

	/**
	 * With a 40x20 image, x 100, y 50 and anchor 3 (hcenter and vcenter), the image is drawn with
	 * its top-left at 80,40. An anchor of 0 becomes 20, and those flags move nothing. Right wins
	 * over hcenter here.
	 */
	public void drawImage(ImageImpl image, int x, int y, int anchor) {
		if(image == null) return;
		Bitmap bitmap = image.getBitmap();
		if(bitmap == null) {
			return;
		}
		// anchor flags: 1 hcenter, 2 vcenter, 8 right, 0x20 bottom; 0 means top | left
		if (anchor == 0) {
			anchor = 20;
		}
		if ((anchor & 8) != 0) {
			x -= image.getWidth();
		} else if ((anchor & 1) != 0) {
			x -= (image.getWidth()) / 2;
		}
		if ((anchor & 0x20) != 0) {
			y -= (image.getHeight());
		} else if ((anchor & 2) != 0) {
			y -= image.getHeight() / 2;
		}
		
		// The offsets above come from the listed image's size, and the asset bitmap is drawn at
		// that top-left. Any failure to open or decode the asset draws nothing at all.
		if (checkCRC(image.crc)) {  
			try {

				String file = String.format("%08x", image.crc);

				Bitmap b = (Bitmap) crcBitmapTable.get(file);
				if (b == null) {
					AssetManager am = J2MESampleActivity.mContext.getResources().getAssets();
					InputStream is = am.open(file + ".png");
					b = BitmapFactory.decodeStream(is);
					is.close();
					crcBitmapTable.put(file, b);
				}
				canvas.drawBitmap(b, x, y, paint);
			} catch (Exception e) {
			}
		} else {
			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}
	
	/**
	 * A horizontal line from 0,0 to 10,0 is drawn to 11,0; when both ends are the same point
	 * nothing is extended.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Style.STROKE);
		
		// extend the end point by one pixel so that the line reaches it
		int endX = x2;
		int endY = y2;
		if(x1 != x2 ){
			endX += 1;
		}
		if( y1 != y2 ){
			endY += 1;
		}
		
		canvas.drawLine(x1, y1, endX, endY, paint);
	}

	/**
	 * Shared by the polygon and triangle methods and reset before and after each use, so no
	 * contour carries over between calls.
	 */
	private Path path = new Path();

	/**
	 * Reads arg4 points from arg0 starting at arg1 and from arg2 starting at arg3. The first point
	 * is read even when arg4 is 0. The path is closed, so the last point joins the first.
	 */
	public void drawPolygon(int[] arg0, int arg1, int[] arg2, int arg3, int arg4) {
		paint.setStyle(Style.STROKE);
		path.reset();
		path.moveTo(arg0[arg1], arg2[arg3]);
		for (int i = 1; i < arg4; i++) {
			path.lineTo(arg0[arg1 + i], arg2[arg3 + i]);
		}
		path.close();
		canvas.drawPath(path, paint);
		path.reset();
	}

	/**
	 * On the direct path, offset and scanlength choose the rows within rgbData. The replacement
	 * path ignores them and draws the asset bitmap at x,y.
	 */
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		
		// The crc covers the width x height pixels from the start of rgbData.
		int crc = Util.getCrc(rgbData,width, height);
		if(checkRGB(crc)){
			try {
				
				String file = String.format("%08x", crc);
				
				Bitmap b = (Bitmap) crcBitmapTable.get(file);
				if (b == null) {
					AssetManager am = J2MESampleActivity.mContext.getResources().getAssets();
					InputStream is = am.open(file + ".png");
					b = BitmapFactory.decodeStream(is);
					is.close();
					crcBitmapTable.put(file, b);
				}
				canvas.drawBitmap(b, x, y, paint);
			} catch (Exception e) {
			}
			
		}else{
			canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, paint);
		}
		
		// The dump runs whether or not a replacement was drawn, and it builds the bitmap from the
		// first width x height entries of rgbData.
		if (J2MESampleActivity.DEBUG) {
			Bitmap b = Bitmap.createBitmap(rgbData, width, height, Config.ARGB_8888);
			String file = String.format("/mnt/sdcard/zzcs-apps/pngs/rgb_%08x.png", crc);
			File f = new File(file);
			try {
				FileOutputStream fo = new FileOutputStream(f);
				b.compress(CompressFormat.PNG, 10, fo);
				fo.close();
			} catch (Exception e) {
			}
		}
		
		
	}

	public void drawRect(int arg0, int arg1, int arg2, int arg3) {
		paint.setStyle(Style.STROKE);
		canvas.drawRect(arg0, arg1, arg0 + arg2, arg1 + arg3, paint);
	}

	/**
	 * Reused by every drawRegion call so that no objects are allocated per draw; a call must
	 * finish before the next one starts.
	 */
	Matrix matrix = new Matrix();
private Rect regionclip = new Rect();
	
	/**
	 * Draws the whole bitmap through a matrix that lines the chosen source area up with the
	 * destination, then clips to the destination box so that only that area shows.
	 */
	public void drawRegion(ImageImpl image, int x, int y, int width, int height, int transform, int destX, int destY, int anchor) {

		if(image == null){
			return; 
		}
		
		if(J2MESampleActivity.DEBUG_REG){
			Bitmap b = image.getBitmap();
			String file = String.format("/mnt/sdcard/zzcs-apps/pngs/reg_%d_%d_%d_%d_%d_%08x.png", count, x,y, width, height, image.crc);
			count++;
			File f = new File(file);
			try {
				FileOutputStream fo = new FileOutputStream(f);
				b.compress(CompressFormat.PNG, 10, fo);
				fo.close();
			} catch (Exception e) {
			}
		}
		
		try {
			Bitmap bitmap = image.getBitmap();
			if (bitmap == null)
				return;

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			matrix.reset();
			int tx = 0, ty = 0;
			int ww = 0, wh = 0;
			// transforms 4 to 7 rotate by 90 or 270 degrees and swap width and height
			switch (transform) {
			case 5:
			case 6:
			case 7:
			case 4:
				ww = height;
				wh = width;
				break;
			default:
				ww = width;
				wh = height;
			}
			// Same anchor rules as drawImage, applied to the size after rotation. With transform
			// 5, width 30, height 10 and anchor 0x28 at 100,100, the box is 10x30, so destX
			// becomes 90 and destY becomes 70.
			if (anchor == 0) {
				anchor = 20;
			}
			if ((anchor & 8) != 0) {
				destX -= ww;
			} else if ((anchor & 1) != 0) {
				destX -= ww / 2;
			}

			if ((anchor & 0x20) != 0) {
				destY -= wh;
			} else if ((anchor & 2) != 0) {
				destY -= wh / 2;
			}
			// tx and ty are applied after the rotation or flip, so the source corner lands at
			// destX,destY. In case 5 the w and h terms cancel, so tx is destX+y+height. Rotating
			// by 90 maps x, y+height to -(y+height), x, and adding tx and ty gives destX, destY.
			switch (transform) {
			case 0:
				tx = destX - x;
				ty = destY - y;
				break;
			case 5:
				matrix.preRotate(90);
				tx = destX + h - (h - (y + height));
				ty = destY - x;
				break;
			case 3:
				matrix.preRotate(180);
				tx = destX + w - (w - (x + ww));
				ty = destY + h - (h - (y + wh));
				break;
			case 6:
				matrix.preRotate(270);
				tx = destX - y;
				ty = destY + w - (w - (x + width));

				break;
			case 2:
				matrix.preScale(-1, 1);
				tx = destX + w - (w - (x+ww));
				ty = destY - y;
				break;
			case 4:
				matrix.preScale(-1, 1);
				matrix.preRotate(-270);
				tx = destX - y;
				ty = destY - x;
				break;
			case 1:
				matrix.preScale(-1, 1);
				matrix.preRotate(-180);
				tx = destX - x;
				ty = destY + h - (h - (y+wh));
				break;
			case 7:
				matrix.preScale(-1, 1);
				matrix.preRotate(-90);
				tx = destX + h - (h - (y + height));
				ty = destY + w - (w - (x + width));
				break;
			default:
				tx = destX;
				ty = destY;
				break;
			}
			// The box is limited to ww x wh at the destination and intersected with the clip, so
			// the rest of the source bitmap stays hidden. A box wholly outside the clip draws nothing.
			regionclip.left = destX;
			regionclip.top = destY;
			regionclip.right = destX+ww;
			regionclip.bottom = destY+wh;
			if (!regionclip.setIntersect(clip, regionclip)) return;
			canvas.clipRect(regionclip, Region.Op.REPLACE);
			// postTranslate applies the shift after the rotation and flip set up above; a
			// pre-translation would be rotated with the bitmap.
			matrix.postTranslate(tx, ty);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, matrix, paint);
			}
			
			// restore the previous clip
			canvas.clipRect(clip, Region.Op.REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared by drawRoundRect, fillArc and fillRoundRect, and overwritten on each call.
	 */
	private RectF rect = new RectF();

	/**
	 * arg4 and arg5 go straight to the canvas as the x and y corner radii.
	 */
	public void drawRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		paint.setStyle(Style.STROKE);
		rect.left = arg0;
		rect.top = arg1;
		rect.right = arg0 + arg2;
		rect.bottom = arg1 + arg3;
		canvas.drawRoundRect(rect, arg4, arg5, paint);
	}

	/**
	 * Top subtracts the negative ascent: with ascent -12, top at y 10 puts the baseline at 22.
	 * Bottom raises the baseline by the descent, and otherwise y is the baseline. Top wins over
	 * bottom, and hcenter wins over right.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		if (anchor == 0) {
			anchor = 20;
		}
		if ((anchor & 0x10) != 0) {
			y -= font.paint.getFontMetricsInt().ascent;
		} else if((anchor & 0x20) != 0){
			y -= font.paint.getFontMetricsInt().descent;
		}

		// measureText returns a float, and the compound assignment truncates to int: a width of 25
		// at x 100 becomes 87.5 and then 87.
		if ((anchor & 1) != 0) {
			x -= (font.paint.measureText(str) / 2);
		} else if ((anchor & 8) != 0) {
			x -= font.paint.measureText(str);
		}
		
		canvas.drawText(str, x, y, font.paint);
	}

	/**
	 * arg1 is the start and arg2 the length; a range beyond the string throws
	 * StringIndexOutOfBoundsException.
	 */
	public void drawSubstring(String arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		arg0 = arg0.substring(arg1, arg1 + arg2);
		drawString(arg0, arg3, arg4, arg5);
	}

	public void drawTriangle(int x0, int y0, int x1, int y1, int x2, int y2) {

		paint.setStyle(Style.STROKE);
		path.reset();
		path.moveTo(x0, y0);
		path.lineTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x0, y0);

		canvas.drawPath(path, paint);
		path.reset();
	}

	public void fillArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		paint.setStyle(Style.FILL);
		rect.left = arg0;
		rect.top = arg1;
		rect.right = arg0 + arg2;
		rect.bottom = arg1 + arg3;
		canvas.drawArc(rect, -arg4, -arg5, true, paint);
	}

	/**
	 * Reads points like drawPolygon does; the path is not closed, because a fill joins the last
	 * point to the first on its own.
	 */
	public void fillPolygon(int[] arg0, int arg1, int[] arg2, int arg3, int arg4) {
		paint.setStyle(Style.FILL);
		path.reset();
		path.moveTo(arg0[arg1], arg2[arg3]);
		for (int i = 1; i < arg4; i++) {
			path.lineTo(arg0[arg1 + i], arg2[arg3 + i]);
		}
		canvas.drawPath(path, paint);
		path.reset();
	}

	public void fillRect(int arg0, int arg1, int arg2, int arg3) {
		paint.setStyle(Style.FILL);
		canvas.drawRect(arg0, arg1, arg0 + arg2, arg1 + arg3, paint);
	}

	public void fillRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		paint.setStyle(Style.FILL);
		rect.left = arg0;
		rect.top = arg1;
		rect.right = arg0 + arg2;
		rect.bottom = arg1 + arg3;
		canvas.drawRoundRect(rect, arg4, arg5, paint);
	}

	public void fillTriangle(int x0, int y0, int x1, int y1, int x2, int y2) {
		paint.setStyle(Style.FILL);
		path.reset();
		path.moveTo(x0, y0);
		path.lineTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x0, y0);
		canvas.drawPath(path, paint);
		path.reset();
	}

	public int getBlueComponent() {
		return getColor() & 0xff;
	}

	/**
	 * Copy of the canvas clip in the current translated coordinates.
	 */
	private Rect clip;

	public int getClipHeight() {
		return (clip.bottom - clip.top);
	}

	public int getClipWidth() {
		return (clip.right - clip.left);
	}

	public int getClipX() {
		return clip.left;
	}

	public int getClipY() {
		return clip.top;
	}

	public int getColor() {
		return this.paint.getColor();
	}

	public int getDisplayColor(int c) {
		return 0xffffffff;
	}

	public FontImpl getFont() {
		return font;
	}

	/**
	 * An integer mean that truncates: 10, 20 and 31 give 20.
	 */
	public int getGrayScale() {
		return (getRedComponent() + getGreenComponent() + getBlueComponent()) / 3;
	}

	public int getGreenComponent() {
		return (getColor() >> 8) & 0xff;
	}

	public int getRedComponent() {
		return (getColor() >> 16) & 0xff;
	}

	public int getStrokeStyle() {
		return strokeStyle;
	}

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

	/**
	 * The alpha is kept as given, unlike setColor, which forces it to opaque.
	 */
	public void setARGB(int argb) {
		paint.setColor(argb);
		font.paint.setColor(argb);
	}

	public void setARGB(int a, int r, int g, int b) {
		// Each component is expected in 0..255; alpha goes in the top byte and blue in the low
		// byte.
		int argb = b + (g << 8) + (r << 16) + (a << 24);
		paint.setColor(argb);
		font.paint.setColor(argb);
	}

	/**
	 * The clip and translation fields are left unchanged for the new canvas.
	 */
	public void setCanvas(Canvas c) {
		this.canvas = c;
	}

	/**
	 * An unchanged box returns early without calling the canvas. REPLACE drops any earlier
	 * clipRect intersection: setClip(10,20,30,40) gives the box 10,20 to 40,60 in translated
	 * coordinates.
	 */
	public void setClip(int x, int y, int width, int height) {
		if (x == clip.left && (x + width) == clip.right && y == clip.top && (y + height) == clip.bottom) {
			return;
		}

		clip.left = x;
		clip.top = y;
		clip.right = x + width;
		clip.bottom = y + height;

		canvas.clipRect(clip, Region.Op.REPLACE);
	}

	/**
	 * Alpha is always forced to opaque, so 0x00FF00 becomes 0xFF00FF00, and setGrayScale(128)
	 * gives 0xFF808080.
	 */
	public void setColor(int i) {
		int c = 0xFF000000 | i;
		paint.setColor(c);
		font.paint.setColor(c);
	}

	public void setColor(int arg0, int arg1, int arg2) {
		setColor(arg2 + (arg1 << 8) + (arg0 << 16));
	}

	public void setFont(FontImpl font) {
		// The new font's paint takes the current color.
		this.font = font;
		font.paint.setColor(paint.getColor());
	}

	public void setGrayScale(int arg0) {
		if (arg0 < 0 || arg0 > 255) {
			throw new IllegalArgumentException();
		}
		setColor(arg0, arg0, arg0);
	}

	public void setStrokeStyle(int arg0) {
		// 0 solid, 1 dotted
		if (arg0 != 0 && arg0 != 1) {
			throw new IllegalArgumentException();
		}
		this.strokeStyle = arg0;
		if(arg0 == 0){
			paint.setPathEffect(null);
		}else{
			paint.setPathEffect(dashPathEffect);
		}
		
	}

	public void translate(int x, int y) {
		// Cumulative. The canvas matrix moves too, so later draws and clipRect calls are shifted;
		// the clip stays where it was on the canvas, so its copy moves the other way.
		translateX += x;
		translateY += y;
		clip.offset(-x, -y);

		canvas.translate(x, y);
	}
}
