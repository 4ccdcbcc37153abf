/*
 * Hides its HaloAdView with GONE on close, so the view also gives up its layout space.
 */
package j2me.sample;

import com.freezgame.tools.ad.AdEventListener;
import com.freezgame.tools.ad.AdLayout;

/**
 * Hides the HaloAdView whose ad box was closed.
 */
class HaloAdEventListener implements AdEventListener {
	private final HaloAdView view;

	HaloAdEventListener(HaloAdView view) {
		this.view = view;
	}

	public void onAdClosed(AdLayout ad) {
		view.setVisibility(android.view.View.GONE);
	}
}
