// Stand-in for the ad SDK's AdLayout$CloseType (outside code no registry serves): where an ad's close box sits.
package com.freezgame.tools.ad;

public enum AdLayout$CloseType {
	OuterRight, None
}
