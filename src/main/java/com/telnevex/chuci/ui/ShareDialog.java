/*
 * Alert dialog that shows the title followed by the text and, when its share button is pressed,
 * passes both to the system share chooser through TDevice.
 */
package com.telnevex.chuci.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telnevex.chuci.util.TDevice;

public class ShareDialog extends AlertDialog {
	private final Activity activity;

	public ShareDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void setShareInfo(final String text, final String title, String link) {
		// Title and text are joined with no separator in between.
		setMessage(title + text);
		setButton(BUTTON_POSITIVE, "分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TDevice.showSystemShareOption(activity, title, text);
			}
		});
	}
}
