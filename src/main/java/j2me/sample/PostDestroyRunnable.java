package j2me.sample;

/**
 * Finishes the activity once the VM has ended.
 */
class PostDestroyRunnable implements Runnable {
	private final J2MESampleActivity activity;

	PostDestroyRunnable(J2MESampleActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.finish();
	}
}
