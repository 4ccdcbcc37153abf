// Stand-in for the ad SDK's AdLayout$AdSize (outside code no registry serves): the two ad sizes.
package com.freezgame.tools.ad;

public enum AdLayout$AdSize {
	Banner, Rect
}
