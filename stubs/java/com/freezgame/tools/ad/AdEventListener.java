// Stand-in for the ad SDK's listener type of AdLayout (outside code no registry serves).
package com.freezgame.tools.ad;

public interface AdEventListener {
	/** The user closed the ad through its close box. */
	void onAdClosed(AdLayout ad);
}
