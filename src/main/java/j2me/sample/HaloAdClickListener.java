/*
 * Opens the current ad's content address in a view intent, started through the view's context.
 */
package j2me.sample;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * A click on an ad's thumbnail opens the ad's content.
 */
class HaloAdClickListener implements View.OnClickListener {
	private final HaloAdView view;

	HaloAdClickListener(HaloAdView view) {
		this.view = view;
	}

	public void onClick(View v) {
		// A tap is ignored while no ad is set or the ad has no content address.
		if (view.mAd != null && view.mAd.contentUrl != null) {
			view.getContext().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse(view.mAd.contentUrl)));
		}
	}
}
