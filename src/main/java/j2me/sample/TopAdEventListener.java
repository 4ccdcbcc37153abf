/*
 * Adds nothing to TopBannerEventListener, so a close takes the ad layout off mFrame.
 */
package j2me.sample;

/**
 * The top banner added later by the remote config: closed, it leaves the frame as the first one does.
 */
class TopAdEventListener extends TopBannerEventListener {

	TopAdEventListener(J2MESampleActivity activity) {
		super(activity);
	}
}
