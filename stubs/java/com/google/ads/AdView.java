// Stand-in for the legacy mobile-ads SDK's AdView (outside code no registry serves): only its type is used.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}
}
