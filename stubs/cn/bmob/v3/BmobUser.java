/*
 * Plain stand-in for the Bmob sign-in service (not rebuilt): any non-empty username logs in,
 * with the same objectId each time, and stays the current user on this device.
 */
package cn.bmob.v3;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.listener.SaveListener;

import java.util.UUID;

public class BmobUser extends BmobObject {
	private String username;
	private transient String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The password is never checked here, unlike Bmob's login, which fails on a wrong one.
	 */
	public void login(Context context, SaveListener listener) {
		boolean ok = !TextUtils.isEmpty(username);
		if (ok) {
			setObjectId(UUID.nameUUIDFromBytes(username.getBytes()).toString());
			prefs(context).edit().putString("currentUser", GSON.toJson(this))
					.commit();
		}
		reply(listener, ok);
	}

	public static <T> T getCurrentUser(Context context, Class<T> type) {
		return GSON.fromJson(prefs(context).getString("currentUser", null), type);
	}
}
