/*
 * Dismisses the dialog, then finishes the activity it was built with, whatever button index it
 * gets.
 */
package j2me.sample;

import android.content.DialogInterface;

/**
 * Ok on the "SDCARD NOT FOUND" alert closes the app.
 */
class SdcardAlertOkListener implements DialogInterface.OnClickListener {
	private final J2MESampleActivity activity;

	SdcardAlertOkListener(J2MESampleActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
