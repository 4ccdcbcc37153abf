/*
 * Each *_VM hook calls the game's own lifecycle method, then tells the Display's current Canvas,
 * if there is one, that it was shown or hidden.
 */
package javax.microedition.midlet;

import com.selnorex.vm.VM;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * A MIDlet run by the VM. The *_VM hooks are the VM's lifecycle calls.
 */
public abstract class MIDlet {

	protected MIDlet() {
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	public final String getAppProperty(String key) {
		return VM.getAppProperty(key);
	}

	/**
	 * The MIDlet has ended: the VM shuts down and the activity is told.
	 */
	public final void notifyDestroyed() {
		VM.exit();
	}

	// ****************************************************************************
	// VM hooks
	// ****************************************************************************
	public void startApp_VM() {
		// startApp runs first, so the Canvas it sets as current is the one notified.
		startApp();
		Canvas c = currentCanvas();
		if (c != null) {
			c.showNotify_System();
		}
	}

	public void pauseApp_VM() {
		pauseApp();
		Canvas c = currentCanvas();
		if (c != null) {
			c.hideNotify_System();
		}
	}

	public void destroyApp_VM() {
		// Always passes true, so the game's destroyApp is told the end is unconditional.
		destroyApp(true);
	}

	private static Canvas currentCanvas() {
		Displayable d = VM.getDisplay().getCurrent();
		// Null when nothing is current or the current one is not a Canvas; the hooks then skip the
		// notify.
		return d instanceof Canvas ? (Canvas) d : null;
	}
}
