/*
 * On close, removes the AdLayout that reported it from the activity's mFrame, so one listener
 * works for any banner it is set on.
 */
package j2me.sample;

import com.freezgame.tools.ad.AdEventListener;
import com.freezgame.tools.ad.AdLayout;

/**
 * Takes the closed top banner off the activity's frame.
 */
class TopBannerEventListener implements AdEventListener {
	private final J2MESampleActivity activity;

	TopBannerEventListener(J2MESampleActivity activity) {
		this.activity = activity;
	}

	public void onAdClosed(AdLayout ad) {
		activity.mFrame.removeView(ad);
	}
}
