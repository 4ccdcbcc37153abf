// Stand-in for the analytics SDK's MobclickAgent: it sends nothing and records each event here, as "id" or
// "id:label", so a run or a test can see what was sent. Maven Central serves the SDK as the jars
// com.umeng.umsdk:analytics 8.0.0 and common 2.0.0, but their classes carry no stack map frames and fail
// verification (VerifyError) when Robolectric loads them, so the activity cannot start on them here.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onEvent(Context context, String id) {
		events.add(id);
	}

	public static void onEvent(Context context, String id, String label) {
		events.add(id + ":" + label);
	}
}
