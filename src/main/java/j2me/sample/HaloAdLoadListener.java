/*
 * Callback for a finished thumbnail download, matched to the view by the image view's tag.
 */
package j2me.sample;

import android.graphics.drawable.Drawable;

/**
 * Shows a downloaded thumbnail in its HaloAdView, if the view still shows the same ad.
 */
class HaloAdLoadListener {
	private final HaloAdView view;

	HaloAdLoadListener(HaloAdView view) {
		this.view = view;
	}

	void imageLoaded(Drawable drawable, String id) {
		// A failed download (null) or a stale one, whose id no longer equals the tag, is dropped.
		if (drawable != null && id.equals(view.mFreeZAdImage.getTag())) {
			view.mFreeZAdImage.setImageDrawable(drawable);
		}
	}
}
