/*
 * Shared Robolectric helpers for the detail screen tests: build DetailActivity from intent extras,
 * log in, seed an original or a topic, click toolbar and input-bar buttons by child index, and
 * read back the stored tables. Every helper that triggers work drains the main looper afterwards,
 * so posted callbacks have run before the assertions.
 */
package com.telnevex.chuci;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnevex.chuci.activity.DetailActivity;
import com.telnevex.chuci.bean.Original;
import com.telnevex.chuci.bean.Topic;
import com.telnevex.chuci.bean.User;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opens DetailActivity as the app's list screens do, and works its bars. */
@RunWith(RobolectricTestRunner.class)
public abstract class DetailTestBase {
	/**
	 * Child indexes of the toolbar buttons; they follow ToolAction's declaration order.
	 */
	static final int CHANGE = 0, WRITE = 1, FAVORITE = 2, REPORT = 3, SHARE = 4, VIEW_COMMENT = 5;

	static AppContext app() {
		return AppContext.getInstance();
	}

	static void idle() {
		// Runs everything queued on the main looper, including posted callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static DetailActivity open(Object... extras) {
		Intent intent = new Intent(app(), DetailActivity.class);
		// Extras come as key, value pairs; any value that is not an Integer is cast to String, so
		// open("id", 1, "objectId", "o1") puts an int and a string.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		// setup() takes the activity through create, start and resume before it is returned.
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** An original ("o1") or topic ("t1") by alice, with 3 comments, kept in the cloud store. */
	static DetailActivity openArticle(int tabType, int detailType) {
		// Any tabType other than 2 seeds a topic.
		String objectId = tabType == 2 ? "o1" : "t1";
		if (tabType == 2) {
			Original original = new Original();
			original.setObjectId(objectId);
			original.save(app());
			// The seeded record is also set as AppContext's current Original or Topic, next to
			// being saved.
			AppContext.setCurrentOriginal(original);
		} else {
			Topic topic = new Topic();
			topic.setObjectId(objectId);
			topic.save(app());
			AppContext.setCurrentTopic(topic);
		}
		return open("tabType", tabType, "objectId", objectId, "userName", "alice", "content", "正文",
				"commentCount", 3, "detailType", detailType);
	}

	static void login(String username) {
		User user = new User();
		user.setUsername(username);
		// No callback is passed, so a failed login is not reported here.
		user.login(app(), null);
		idle();
	}

	static void click(Fragment bar, int button) {
		((ViewGroup) bar.getView()).getChildAt(button).performClick();
		idle();
	}

	static String text(Fragment bar, int button) {
		return ((TextView) ((ViewGroup) bar.getView()).getChildAt(button)).getText().toString();
	}

	static void send(DetailActivity activity, String text) {
		activity.emojiFragment.getEditText().setText(text);
		// Index 2 is the send button: the flag button is child 0, the edit text child 1, and send
		// child 2, matching KJEmojiFragment's add order.
		click(activity.emojiFragment, 2);
	}

	static Fragment shownIn(DetailActivity activity, int containerId) {
		return activity.getFragmentManager().findFragmentById(containerId);
	}

	static String shownContent(DetailActivity activity) {
		// Child 0 of the shown content view is the TextView inside CommonDetailFragment's
		// ScrollView.
		return text(shownIn(activity, R.id.content_container), 0);
	}

	/** A table of the cloud store: objectId -> stored object. */
	static JsonObject table(String name) {
		// Each table is stored as a JSON object string in the "bmob" shared preferences; a missing
		// table reads as an empty object.
		return JsonParser.parseString(app().getSharedPreferences("bmob", 0).getString(name, "{}"))
				.getAsJsonObject();
	}
}
