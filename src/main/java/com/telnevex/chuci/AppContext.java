/*
 * Application subclass that, on first launch, copies the bundled quanji.db asset into the app's
 * files directory and opens a DbManager on that copy. On every start it also loads two per-user
 * collection maps from the default shared preferences. Everything is exposed through static
 * accessors, so any screen can reach the poem database, the logged-in user, the Original or Topic
 * being viewed, and the collection maps. After onCreate the maps live only in memory, so callers
 * that change them must call the matching save method to write them back as JSON.
 */
package com.telnevex.chuci;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telnevex.chuci.bean.Original;
import com.telnevex.chuci.bean.Topic;
import com.telnevex.chuci.bean.User;
import com.telnevex.chuci.db.DbManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

public class AppContext extends Application {
	private static AppContext instance;
	private static DbManager dbManager;
	private static Original currentOriginal;
	private static Topic currentTopic;
	// 用户objectId -> 收藏的文章id
	private static HashMap<String, ArrayList<String>> originalCollectionsMap, topicCollectionsMap;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because every static helper below uses instance as its
		// Context.
		instance = this;
		File db = new File(getFilesDir(), "quanji.db");
		// The copy happens only when no file exists, so later launches reuse the existing copy
		// even if the asset has changed.
		if (!db.exists()) {
			try (InputStream in = getAssets().open("quanji.db")) {
				Files.copy(in, db.toPath());
			} catch (IOException e) {
				// A failed copy is rethrown unchecked, which stops app startup.
				throw new RuntimeException(e);
			}
		}
		dbManager = new DbManager(db.getPath());
		originalCollectionsMap = readCollectionsFromCache("originalCollections");
		topicCollectionsMap = readCollectionsFromCache("topicCollections");
	}

	public static AppContext getInstance() {
		return instance;
	}

	public boolean isLogin() {
		return getLoginUser() != null;
	}

	public User getLoginUser() {
		// Returns null when no user session is stored, and isLogin relies on that.
		return BmobUser.getCurrentUser(this, User.class);
	}

	public static void showToastShort(int resId) {
		Toast.makeText(instance, resId, Toast.LENGTH_SHORT).show();
	}

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(instance);
	}

	public static boolean get(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static DbManager getDbManager() {
		return dbManager;
	}

	public static Original getCurrentOriginal() {
		return currentOriginal;
	}

	public static void setCurrentOriginal(Original original) {
		currentOriginal = original;
	}

	public static Topic getCurrentTopic() {
		return currentTopic;
	}

	public static void setCurrentTopic(Topic topic) {
		currentTopic = topic;
	}

	public static HashMap<String, ArrayList<String>> getOriginalCollectionsMap() {
		return originalCollectionsMap;
	}

	public static HashMap<String, ArrayList<String>> getTopicCollectionsMap() {
		return topicCollectionsMap;
	}

	public static void saveOrignalCollectionToCache() {
		saveCollectionsToCache("originalCollections", originalCollectionsMap);
	}

	public static void saveTopicCollectionToCache() {
		saveCollectionsToCache("topicCollections", topicCollectionsMap);
	}

	private static void saveCollectionsToCache(String key,
			HashMap<String, ArrayList<String>> map) {
		// commit() writes on the calling thread and replaces the whole stored JSON for this key
		// with the current map.
		getPreferences().edit().putString(key, new Gson().toJson(map)).commit();
	}

	private static HashMap<String, ArrayList<String>> readCollectionsFromCache(
			String key) {
		// An absent key reads as "{}", so a first launch gets an empty map rather than null.
		return new Gson().fromJson(getPreferences().getString(key, "{}"),
				new TypeToken<HashMap<String, ArrayList<String>>>() {
				}.getType());
	}
}
