/*
 * Builds the DetailActivity Intent from -D properties and puts the matching original or topic on
 * AppContext for tabs 2 and 3. It then opens the screen, drains the main looper, and prints the
 * action bar title followed by the visible text of the content area and of the emoji_keyboard
 * container.
 */
package com.telnevex.chuci;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.telnevex.chuci.activity.DetailActivity;
import com.telnevex.chuci.bean.Original;
import com.telnevex.chuci.bean.Topic;

import xmpush.PushServer;

/**
 * The start (not a test; run by the README's start command): opens DetailActivity in
 * Robolectric, standing in for Android, as the app's list screens open it, with the Intent
 * extras given as -D properties, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Started first so the push library already points at the local server when the screen
		// opens.
		new PushServer();
		Intent intent = new Intent(AppContext.getInstance(), DetailActivity.class);
		for (String key : new String[] { "tabType", "id", "isCollected", "detailType", "commentCount" }) {
			// Integer.getInteger gives null when the property is absent or is not a number, so
			// such keys are left off the Intent. String keys are always put, as null when their
			// property is missing.
			if (Integer.getInteger(key) != null) {
				intent.putExtra(key, Integer.getInteger(key).intValue());
			}
		}
		for (String key : new String[] { "objectId", "userName", "content" }) {
			intent.putExtra(key, System.getProperty(key));
		}
		// Only objectId is set on the bean. The tab counts as 0 when tabType is not given.
		if (Integer.getInteger("tabType", 0) == 2) {
			Original original = new Original();
			original.setObjectId(System.getProperty("objectId"));
			AppContext.setCurrentOriginal(original);
		} else if (Integer.getInteger("tabType", 0) == 3) {
			Topic topic = new Topic();
			topic.setObjectId(System.getProperty("objectId"));
			AppContext.setCurrentTopic(topic);
		}
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// Runs callbacks posted to the main looper during setup, such as BmobObject.reply's
		// answers, before anything is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getActionBar().getTitle());
		print(activity.findViewById(R.id.content_container));
		print(activity.findViewById(R.id.emoji_keyboard));
		System.out.println();
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		} else if (view instanceof Button) {
			System.out.print("[" + ((Button) view).getText() + "] ");
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
