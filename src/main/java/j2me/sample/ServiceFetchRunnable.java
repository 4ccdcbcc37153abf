/*
 * Tells whether fetchJson brought ads by the identity of the GameConfig.mHaloAds array, not its
 * contents.
 */
package j2me.sample;

/**
 * Reads the remote config off the UI thread, then saves the thumbnails of the ads it gave; when it
 * gave none, the single default ad stands.
 */
class ServiceFetchRunnable implements Runnable {
	private final J2MESampleActivity activity;

	ServiceFetchRunnable(J2MESampleActivity activity) {
		this.activity = activity;
	}

	public void run() {
		HaloAd[] before = GameConfig.mHaloAds;
		activity.fetchJson();
		// The same reference means no new config arrived.
		if (GameConfig.mHaloAds == before) {
			activity.initGameConfig();
			return;
		}
		for (HaloAd ad : GameConfig.mHaloAds) {
			// Ads of type 1 get no thumbnail.
			if (ad.type != 1) {
				activity.fetchThumb(ad);
			}
		}
	}
}
