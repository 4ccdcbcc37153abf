/*
 * Android view that backs a J2ME canvas. The game draws into an off-screen bitmap of the source
 * size, and each frame the view paints that bitmap, or a snapshot taken by flushGraphics, onto the
 * screen, scaled by scaleX and scaleY when scaling is on. setScale must run before any drawing,
 * because it creates that bitmap and its Android canvas. Android key codes are translated by
 * getDeviceCode, and touch positions are divided by the scale, before both are handed to the
 * attached J2ME canvas. refFlush and bitmapFlush are shared between the flushing thread and the UI
 * thread and are changed only under the view's lock.
 */
package com.selnorex.vm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selnorex.vm.VM;

import j2me.sample.GameConfig;

import javax.microedition.lcdui.Canvas;

public final class CanvasImpl extends View {

	/**
	 * When true, drawing, repaint and region flushes multiply source coordinates by scaleX and
	 * scaleY.
	 */
	private boolean isScale;
	private Bitmap bitmap;
	/**
	 * Frozen copy made by flushGraphics. It is drawn instead of the live bitmap until every
	 * pending flush has been drawn.
	 */
	private Bitmap bitmapFlush;

	private Canvas canvas;

	private Paint paint = new Paint();

	private android.graphics.Canvas bitmapCanvas;
	public float scaleX;
	public float scaleY;
	private Matrix matrix = new Matrix();


	/**
	 * Count of flushes not yet drawn. Each flush adds one and each draw of the snapshot removes
	 * one, and at zero the snapshot is dropped.
	 */
	private int refFlush;

	public CanvasImpl(Context context) {
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		paint.setAntiAlias(true);
	}

	// Maps an Android key code to a J2ME key code, 0 if unmapped.
	public static int getDeviceCode(int keyCode) {
		
		switch (keyCode) {
		// Android digit codes 7 to 16 plus 41 give the character codes of '0' to '9': 7 becomes 48
		// and 16 becomes 57.
		case DEVICE_KEY_NUM0: // '0' - '9'
		case DEVICE_KEY_NUM1:
		case DEVICE_KEY_NUM2:
		case DEVICE_KEY_NUM3:
		case DEVICE_KEY_NUM4:
		case DEVICE_KEY_NUM5:
		case DEVICE_KEY_NUM6:
		case DEVICE_KEY_NUM7:
		case DEVICE_KEY_NUM8:
		case DEVICE_KEY_NUM9:
			return keyCode + 41;

		case DEVICE_UP: // -1
			return KEY_UP;
		case DEVICE_DOWN: // -2
			return KEY_DOWN;
		case DEVICE_LEFT: // -3
			return KEY_LEFT;
		case DEVICE_RIGHT: // -4
			return KEY_RIGHT;
		case DEVICE_FIRE: // -5
			return KEY_FIRE;

		// The L and R letter keys act as the soft keys, using whatever values VM holds at call
		// time.
		case KeyEvent.KEYCODE_L:
			return VM.soft_LeftKey;
		case KeyEvent.KEYCODE_R:
			return VM.soft_RightKey;

		case DEVICE_KEY_STAR: // '*'
			return 42;
		case DEVICE_KEY_POUND: // '#'
			return 35;
		}

		// Zero means unmapped, and the key handlers test for it.
		return 0;
	}

	public final synchronized void flushGraphics() {
		// Copies the whole bitmap so the game can keep drawing into it while the UI thread shows
		// the copied frame. postInvalidate may be called from a non-UI thread.
		bitmapFlush = bitmap.copy(Bitmap.Config.RGB_565, false);
		refFlush++;
		this.postInvalidate();
	}

	/**
	 * Takes no snapshot; it only invalidates the region, scaled from source to screen pixels. For
	 * example, x 10 and w 20 with scaleX 2 invalidate screen x 20 to 60.
	 */
	public final void flushGraphics(int _x, int _y, int _w, int _h) {
		if (isScale)
			this.postInvalidate((int) (_x * scaleX), (int) (_y * scaleY), (int) ((_x + _w) * scaleX),
					(int) ((_y + _h) * scaleY));
		else
			this.postInvalidate(_x, _y, _x + _w, _y + _h);
	}

	public final android.graphics.Canvas getCanvas() {
		return bitmapCanvas;
	}

	@Override
	public final void onDraw(android.graphics.Canvas canvas) {
		// this.canvas is the J2ME canvas, while the parameter canvas is the screen's Android
		// canvas. The J2ME paint goes into the off-screen bitmap first, and exceptions from it are
		// dropped so the bitmap is still shown.
		if (this.canvas != null) {
			try {
				this.canvas.paint_System(bitmapCanvas);
			} catch (Exception e) {
			}

			if (this.canvas.grap != null){
				this.canvas.grap.clear();
			}				
		}

		// The matrix scales the source-size bitmap to screen size: a bitmap 240 wide with scaleX 2
		// covers 480 pixels.
		if (isScale) {
			matrix.reset();
			matrix.setScale(scaleX, scaleY);
			matrix.postTranslate(0, 0);

			if (bitmapFlush != null) {
				canvas.drawBitmap(bitmapFlush, matrix, paint);
				// Taken under the same lock as flushGraphics. Once every flushed frame has been
				// drawn, the snapshot is released and later frames show the live bitmap.
				synchronized (this) {
					refFlush--;
					if (refFlush <= 0) {
						bitmapFlush = null;
						refFlush = 0;
					}
				}
			} else
				canvas.drawBitmap(bitmap, matrix, paint);
		} else {
			if (bitmapFlush != null) {
				canvas.drawBitmap(bitmapFlush, 0, 0, paint);
				synchronized (this) {
					refFlush--;
					if (refFlush <= 0) {
						bitmapFlush = null;
						refFlush = 0;
					}
				}
			} else
				canvas.drawBitmap(bitmap, 0, 0, paint);
		}
	}

	@Override
	public final boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Only mapped keys are consumed. Unmapped ones, such as back (4) or menu (82), fall
		// through to the default handling.
		if (this.canvas != null) {
			try {
				int deviceCode = getDeviceCode(KeyCode);
				if (deviceCode != 0) {
					this.canvas.keyPressed_System(deviceCode);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.onKeyDown(KeyCode, event);
	}

	/**
	 * Action must be STATES_PRESS or STATES_RELEASE. STATES_REPEATED and any other value are
	 * ignored.
	 */
	public final void onKeyEvent(int KeyCode, int Action) {

		try {
			int deviceCode = getDeviceCode(KeyCode);
			if (deviceCode != 0 && canvas != null) {
				switch (Action) {
				case STATES_PRESS:
					if (canvas != null) {
						canvas.keyPressed_System(deviceCode);
					}
					break;
				case STATES_RELEASE:
					if (canvas != null) {
						canvas.keyReleased_System(deviceCode);
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean onKeyUp(int KeyCode, KeyEvent event) {
		if (this.canvas != null) {
			try {
				int deviceCode = getDeviceCode(KeyCode);
				if (deviceCode != 0) {
					this.canvas.keyReleased_System(deviceCode);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.onKeyUp(KeyCode, event);
	}

	/**
	 * Left empty, so the off-screen bitmap keeps the size given to setScale.
	 */
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Coordinates are divided by the scale regardless of isScale, so a touch at x 300 with
		// scaleX 1.5 reaches the game as 200. Every pointer is read, but only the last index is
		// forwarded.
		for (int i = 0; i < event.getPointerCount(); i++) {
			final int action = event.getAction();

			float rawX = event.getX(i);
			float rawY = event.getY(i);
			rawX = rawX / scaleX;
			rawY = rawY / scaleY;
			try {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (canvas != null && i == event.getPointerCount() - 1) {
						canvas.pointerPressed_System((int) rawX, (int) rawY);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// Drag events reach the game only when the config flag allows it.
					if (GameConfig.passMoveTouchEvent)
						if (canvas != null && i == event.getPointerCount() - 1) {

							canvas.pointerDragged_System((int) rawX, (int) rawY);
						}
					break;

				case MotionEvent.ACTION_UP:
					if (canvas != null && i == event.getPointerCount() - 1) {
						canvas.pointerReleased_System((int) rawX, (int) rawY);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Always claims the event, even when no canvas is attached.
		return true;
	}

	public final void repaint() {
		this.postInvalidate();
	}

	public final void repaint(int _x, int _y, int _w, int _h) {
		if (isScale)
			this.postInvalidate((int) (_x * scaleX), (int) (_y * scaleY), (int) ((_x + _w) * scaleX),
					(int) ((_y + _h) * scaleY));
		else
			this.postInvalidate(_x, _y, _x + _w, _y + _h);
	}

	public final void setCanvas(Canvas _canvas) {
		this.canvas = _canvas;
	}

	/**
	 * Replaces the paint and allocates a new RGB_565 bitmap of the source size along with its
	 * Android canvas, which discards anything drawn earlier.
	 */
	public final void setScale(boolean _isScale, float _scaleX, float _scaleY, int _srcWidth, int _srcHeight) {
		isScale = _isScale;
		scaleX = _scaleX;
		scaleY = _scaleY;
		paint = new Paint();
		bitmap = Bitmap.createBitmap(_srcWidth, _srcHeight, Bitmap.Config.RGB_565);
		bitmapCanvas = new android.graphics.Canvas(bitmap);
	}

	// ****************************************************************************
	// device code
	// ****************************************************************************
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_FIRE = -5;

	/**
	 * These values equal Android KeyEvent codes: 7 to 16 are the digits, 17 and 18 are star and
	 * pound, and 19 to 23 are the directional pad and its centre.
	 */
	public static final int DEVICE_KEY_NUM0 = 7;
	public static final int DEVICE_KEY_NUM1 = 8;
	public static final int DEVICE_KEY_NUM2 = 9;

	public static final int DEVICE_KEY_NUM3 = 10;
	public static final int DEVICE_KEY_NUM4 = 11;
	public static final int DEVICE_KEY_NUM5 = 12;
	public static final int DEVICE_KEY_NUM6 = 13;

	public static final int DEVICE_KEY_NUM7 = 14;
	public static final int DEVICE_KEY_NUM8 = 15;
	public static final int DEVICE_KEY_NUM9 = 16;
	public static final int DEVICE_KEY_STAR = 17;// ***
	public static final int DEVICE_KEY_POUND = 18; // ###

	public static final int DEVICE_KEY_CANCEL = 4; // back
	public static final int DEVICE_KEY_MENU = 82;
	public static final int DEVICE_KEY_SCROLL_UP = 24;
	public static final int DEVICE_KEY_SCROLL_DOWN = 25;

	public static final int DEVICE_KEY_CAMERA = 27;
	public static final int DEVICE_UP = 19;
	public static final int DEVICE_DOWN = 20;

	public static final int DEVICE_LEFT = 21;
	public static final int DEVICE_RIGHT = 22;
	public static final int DEVICE_FIRE = 23;

	/**
	 * Action values accepted by onKeyEvent.
	 */
	public static final int STATES_PRESS = 0;
	public static final int STATES_RELEASE = 1;
	public static final int STATES_REPEATED = 2;

}
