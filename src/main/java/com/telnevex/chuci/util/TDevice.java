/*
 * Static device helpers: a connectivity check on the active network, and a plain-text share
 * through the system chooser.
 */
package com.telnevex.chuci.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnevex.chuci.AppContext;
import com.telnevex.chuci.R;

public class TDevice {

	public static boolean hasInternet() {
		NetworkInfo info = ((ConnectivityManager) AppContext.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// When there is no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static void showSystemShareOption(Activity context, String title,
			String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// EXTRA_TEXT gets the title placed before the text, so targets that show only the body
		// still include the title.
		intent.putExtra(Intent.EXTRA_TEXT, title + text);
		context.startActivity(Intent.createChooser(intent,
				context.getString(R.string.share_to)));
	}
}
