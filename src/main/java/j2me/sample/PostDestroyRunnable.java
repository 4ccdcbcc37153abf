/*
 * Runs once the VM has stopped: it finishes the activity first, then kills its own process by pid.
 */
package j2me.sample;

/**
 * Finishes the activity once the VM has ended, and ends the process, so that a new start gets fresh
 * game statics.
 */
class PostDestroyRunnable implements Runnable {
	private final J2MESampleActivity activity;

	PostDestroyRunnable(J2MESampleActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
