/*
 * Stand-in for the Bmob cloud SDK's BmobQuery (the SDK is not served): finds and counts the
 * objects of one table whose fields equal all the given values.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
	private final Map<String, JsonElement> conditions = new HashMap<String, JsonElement>();

	public void addWhereEqualTo(String key, Object value) {
		conditions.put(key, BmobObject.GSON.toJsonTree(value));
	}

	/**
	 * This stub never calls onError, whereas the Bmob SDK reports a failed query through it.
	 */
	@SuppressWarnings("unchecked")
	public void findObjects(Context context, final FindListener<T> listener) {
		Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		final List<T> result = new ArrayList<T>();
		for (JsonObject object : find(context, type)) {
			result.add(BmobObject.GSON.fromJson(object, type));
		}
		BmobObject.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(result);
			}
		});
	}

	public void count(Context context, Class<T> type,
			final CountListener listener) {
		final int count = find(context, type).size();
		BmobObject.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(count);
			}
		});
	}

	private List<JsonObject> find(Context context, Class<?> type) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (Map.Entry<String, JsonElement> entry : BmobObject.readTable(
				context, type).entrySet()) {
			JsonObject object = entry.getValue().getAsJsonObject();
			boolean matches = true;
			for (Map.Entry<String, JsonElement> condition : conditions
					.entrySet()) {
				matches &= condition.getValue().equals(
						object.get(condition.getKey()));
			}
			if (matches) {
				found.add(object);
			}
		}
		return found;
	}
}
