/*
 * Stand-in for the Bmob cloud SDK's BmobObject (the SDK is not served): each class is a
 * "table" kept as JSON in the app's private SharedPreferences. Callbacks come later on the
 * main thread.
 */
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.ResultListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;

public class BmobObject {
	static final Gson GSON = new Gson();

	private String objectId;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void save(Context context) {
		save(context, null);
	}

	/**
	 * This stub's save always reports success, while the Bmob SDK calls onFailure when a request
	 * to its server fails.
	 */
	public void save(Context context, SaveListener listener) {
		if (objectId == null) {
			objectId = UUID.randomUUID().toString();
		}
		JsonObject table = readTable(context, getClass());
		table.add(objectId, GSON.toJsonTree(this));
		writeTable(context, getClass(), table);
		reply(listener, true);
	}

	public void update(Context context, String objectId,
			UpdateListener listener) {
		JsonObject table = readTable(context, getClass());
		boolean found = table.has(objectId);
		if (found) {
			JsonObject stored = table.getAsJsonObject(objectId);
			for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(this)
					.getAsJsonObject().entrySet()) {
				stored.add(field.getKey(), field.getValue());
			}
			writeTable(context, getClass(), table);
		}
		reply(listener, found);
	}

	public void delete(Context context, DeleteListener listener) {
		JsonObject table = readTable(context, getClass());
		boolean found = table.remove(objectId) != null;
		writeTable(context, getClass(), table);
		reply(listener, found);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("bmob", Context.MODE_PRIVATE);
	}

	static JsonObject readTable(Context context, Class<?> type) {
		return JsonParser.parseString(
				prefs(context).getString(type.getSimpleName(), "{}"))
				.getAsJsonObject();
	}

	static void writeTable(Context context, Class<?> type, JsonObject table) {
		prefs(context).edit().putString(type.getSimpleName(), table.toString())
				.commit();
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** Calls the listener (if any) later on the main thread. */
	static void reply(final ResultListener listener, final boolean ok) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && ok) {
					listener.onSuccess();
				} else if (listener != null) {
					listener.onFailure(101, "not found");
				}
			}
		});
	}
}
