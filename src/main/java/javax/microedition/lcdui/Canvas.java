/*
 * Bridges Android drawing and input into MIDP Canvas callbacks. CanvasImpl calls paint_System with
 * each Android canvas, plus the event hooks, and each hook forwards to a protected handler that a
 * game overrides. Only paint is abstract; every other handler does nothing unless overridden.
 */
package javax.microedition.lcdui;

import com.selnorex.vm.VM;
import com.selnorex.vm.core.GraphicsImpl;

/**
 * A J2ME Canvas shown by CanvasImpl. CanvasImpl calls the *_System hooks, which pass the events on
 * to the overridable MIDP handlers.
 */
public abstract class Canvas extends Displayable {

	/**
	 * The Graphics handed to paint. It is kept across frames and only rebound to the Android canvas,
	 * so callers that compare it between frames see the same object.
	 */
	public Graphics grap;

	protected Canvas() {
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	protected void sizeChanged(int w, int h) {
	}

	/**
	 * Goes to the screen manager's CanvasImpl; this object keeps no repaint state of its own.
	 */
	public final void repaint() {
		VM.getScreenManager().getCanvasImpl().repaint();
	}

	/**
	 * Painting happens in CanvasImpl.onDraw on the view's thread, so there is nothing to wait for
	 * here.
	 */
	public final void serviceRepaints() {
	}

	// ****************************************************************************
	// runtime hooks, called by CanvasImpl and the VM
	// ****************************************************************************
	public void paint_System(android.graphics.Canvas c) {
		// A null grap is the only sign of the first frame: it builds the Graphics once, and later
		// frames only rebind its impl to c.
		if (grap == null) {
			grap = new Graphics(new GraphicsImpl(c));
		} else {
			grap.impl.setCanvas(c);
		}
		paint(grap);
	}

	/**
	 * The hooks change nothing, so a subclass sees key codes and pointer coordinates exactly as
	 * CanvasImpl passes them.
	 */
	public void keyPressed_System(int keyCode) {
		keyPressed(keyCode);
	}

	public void keyReleased_System(int keyCode) {
		keyReleased(keyCode);
	}

	public void pointerPressed_System(int x, int y) {
		pointerPressed(x, y);
	}

	public void pointerDragged_System(int x, int y) {
		pointerDragged(x, y);
	}

	public void pointerReleased_System(int x, int y) {
		pointerReleased(x, y);
	}

	public void showNotify_System() {
		showNotify();
	}

	public void hideNotify_System() {
		hideNotify();
	}
}
