package j2me.sample;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the activity's requests from other threads on the UI thread.
 */
class ActivityHandler extends Handler {
	private final J2MESampleActivity activity;

	ActivityHandler(J2MESampleActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == activity.ADDTOPBANNER) {
			activity.addTopBanner();
		}
	}
}
