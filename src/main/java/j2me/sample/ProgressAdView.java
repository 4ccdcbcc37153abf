/*
 * Builds a black, centred vertical layout of a HaloAdView over a horizontal bar. startProgress
 * picks a random show time, and a runnable that posts itself again advances the bar on the view's
 * handler until that time has passed, then hides the view.
 */
package j2me.sample;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The view over the game while it starts: the ad network's box and a progress bar. It stays between
 * the two times given to startProgress and then hides itself.
 */
public class ProgressAdView extends LinearLayout {
	/**
	 * Longest wait between bar updates, in milliseconds.
	 */
	private static final long STEP_MILLIS = 100;

	private final ProgressBar mProgress;
	private long mShowMillis;
	private long mStartMillis;

	public ProgressAdView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.BLACK);

		HaloAdView ad = new HaloAdView(context, null);
		ad.showAd();
		addView(ad, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		addView(mProgress, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows the view for a time between minMillis and maxMillis, filling the bar as it goes.
	 */
	public void startProgress(long minMillis, long maxMillis) {
		// Falls in [minMillis, maxMillis): 2000 and 4000 with a random 0.25 give 2500.
		mShowMillis = minMillis + (long) (Math.random() * (maxMillis - minMillis));
		mStartMillis = SystemClock.uptimeMillis();
		// Bar units are milliseconds, so the cast assumes the show time fits an int.
		mProgress.setMax((int) mShowMillis);
		mProgress.setProgress(0);
		setVisibility(VISIBLE);
		post(new Runnable() {
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - mStartMillis;
				mProgress.setProgress((int) Math.min(elapsed, mShowMillis));
				if (elapsed < mShowMillis) {
					// The last delay is cut to the time left, so the bar ends exactly at its max:
					// with 2500 to show and 2430 elapsed it waits 70, not 100.
					postDelayed(this, Math.min(STEP_MILLIS, mShowMillis - elapsed));
				} else {
					setVisibility(GONE);
				}
			}
		});
	}
}
