/*
 * Stand-in for the Bmob cloud SDK's BmobInstallation (the SDK is not served): an id made once
 * per installation and kept.
 */
package cn.bmob.v3;

import android.content.Context;

import java.util.UUID;

public class BmobInstallation {
	public static String getInstallationId(Context context) {
		String id = BmobObject.prefs(context).getString("installationId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			BmobObject.prefs(context).edit().putString("installationId", id)
					.commit();
		}
		return id;
	}
}
