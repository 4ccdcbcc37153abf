/*
 * Holds the current Displayable and hands it, and all input, to ScreenManager's CanvasImpl.
 * callSerially tasks go to a Handler on a thread of their own, started in the constructor, so they
 * run off the caller's thread in the order they were posted.
 */
package javax.microedition.lcdui;

import android.os.Handler;
import android.view.MotionEvent;

import com.selnorex.vm.VM;
import com.selnorex.vm.core.TimerHandlerThread;

import javax.microedition.midlet.MIDlet;

/**
 * The one Display of the VM. It shows its current Canvas through ScreenManager's CanvasImpl and runs
 * callSerially tasks on a looper of its own.
 */
public class Display {

	private Displayable current;

	private TimerHandlerThread serialThread;
	private Handler serialHandler;

	public Display() {
		serialThread = new TimerHandlerThread("Display.callSerially", 0);
		serialThread.start();
		// start comes before getLooper so the looper exists; serialThread is also the Handler's
		// callback.
		serialHandler = new Handler(serialThread.getLooper(), serialThread);
	}

	/**
	 * m is ignored: every MIDlet gets the VM's one Display.
	 */
	public static Display getDisplay(MIDlet m) {
		return VM.getDisplay();
	}

	public Displayable getCurrent() {
		return current;
	}

	public void setCurrent(Displayable d) {
		current = d;
		// Only a Canvas can be set; any other Displayable fails the cast with ClassCastException.
		VM.getScreenManager().getCanvasImpl().setCanvas((Canvas) d);
	}

	/**
	 * Queues r to run after the caller returns, never inline: a task that queues itself again would
	 * otherwise recurse.
	 */
	public void callSerially(Runnable r) {
		serialHandler.post(r);
	}

	public void onKeyEvent(int keyCode, int action) {
		VM.getScreenManager().getCanvasImpl().onKeyEvent(keyCode, action);
	}

	public void onTouchEvent(MotionEvent e) {
		VM.getScreenManager().getCanvasImpl().onTouchEvent(e);
	}
}
