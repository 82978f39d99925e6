/*
 * Tests favouriting from the detail screen for a poem, for an original and a topic, and while
 * logged out. It also tests the partial update the favourite code relies on. Each case drives a
 * DetailActivity through the DetailTestBase helpers. It then checks every place a favourite shows:
 * the toast, the button label, the Collection table and, for poems, the isCollected column of
 * quanji.db.
 */
package com.telnevex.chuci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import cn.bmob.v3.listener.UpdateListener;

import com.telnevex.chuci.activity.DetailActivity;
import com.telnevex.chuci.bean.Original;
import com.telnevex.chuci.bean.User;
import com.telnevex.chuci.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FavouriteTest extends DetailTestBase {

	/**
	 * Reads the flag straight from the app's copy of quanji.db. Flags 0 is OPEN_READWRITE, and
	 * longForQuery throws rather than returning 0 when no row has that _id.
	 */
	private static long poemIsCollected(int id) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getFilesDir() + "/quanji.db", null, 0);
		try {
			return DatabaseUtils.longForQuery(db, "SELECT isCollected FROM poem WHERE _id = " + id, null);
		} finally {
			db.close();
		}
	}

	@Test
	public void favouritePoemAndTakeItBack() {
		login("bob");
		DetailActivity activity = open("tabType", 1, "id", 2);
		click(activity.toolFragment, FAVORITE);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已收藏", text(activity.toolFragment, FAVORITE));
		// articleId is stored as the quoted string "2", not as a number, so the check looks for
		// the quoted form.
		assertTrue(table("Collection").toString().contains("\"articleId\":\"2\""));
		// Any non-zero flag passes here, but undoing must bring it back to exactly 0, and the
		// Collection row must be deleted, not just marked.
		assertTrue(poemIsCollected(2) > 0);
		click(activity.toolFragment, FAVORITE);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("收藏", text(activity.toolFragment, FAVORITE));
		assertEquals(0, table("Collection").size());
		assertEquals(0, poemIsCollected(2));
	}

	@Test
	public void favouriteOriginalAndTopicIsKeptAfterRestart() {
		login("bob");
		// BmobUser.login derives objectId from the username, so bob has the same uid before and
		// after the restart.
		String uid = app().getLoginUser().getObjectId();
		click(openArticle(2, 0).toolFragment, FAVORITE);
		click(openArticle(3, 0).toolFragment, FAVORITE);
		assertEquals(2, table("Collection").size());
		// Emptying both maps before onCreate means the o1 and t1 entries below can only have been
		// rebuilt from the stored Collection rows.
		AppContext.getOriginalCollectionsMap().clear();
		AppContext.getTopicCollectionsMap().clear();
		app().onCreate();
		assertEquals("[o1]", AppContext.getOriginalCollectionsMap().get(uid).toString());
		assertEquals("[t1]", AppContext.getTopicCollectionsMap().get(uid).toString());
		DetailActivity original = openArticle(2, 0);
		assertEquals("已收藏", text(original.toolFragment, FAVORITE));
		click(original.toolFragment, FAVORITE);
		click(openArticle(3, 0).toolFragment, FAVORITE);
		assertEquals(0, table("Collection").size());
		// The uid key is expected to stay with an empty list; if it were removed, get(uid) would
		// be null and this line would throw.
		assertTrue(AppContext.getOriginalCollectionsMap().get(uid).isEmpty());
		assertTrue(AppContext.getTopicCollectionsMap().get(uid).isEmpty());
	}

	@Test
	public void loggedOutFavouriteLogsInThenFavours() {
		DetailActivity activity = open("tabType", 1, "id", 1);
		click(activity.toolFragment, FAVORITE);
		// While logged out, the click starts LoginActivity for a result instead of favouriting.
		Intent loginIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		// The first try has an empty username, which BmobUser.login rejects, so the screen must
		// stay open. idle is needed because BmobObject.reply posts its answers to the main looper.
		login.findViewById(R.id.btn_login).performClick();
		idle();
		assertFalse(login.isFinishing());
		((EditText) login.findViewById(R.id.et_username)).setText("bob");
		login.findViewById(R.id.btn_login).performClick();
		idle();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Robolectric does not deliver the result by itself, so it is handed to the detail screen
		// here.
		shadowOf(activity).receiveResult(loginIntent, Activity.RESULT_OK, null);
		assertEquals("com.telnevex.libai.action.set_login_statue",
				shadowOf(app()).getBroadcastIntents().get(0).getAction());
		click(activity.toolFragment, FAVORITE);
		assertEquals("已收藏", text(activity.toolFragment, FAVORITE));
	}

	@Test
	public void storeUpdatesOnlySetFieldsAndFailsOnMissingObjectLater() {
		Original original = new Original();
		User author = new User();
		author.setUsername("alice");
		original.setUser(author);
		original.setCommentCount(1);
		original.save(app());
		// Only commentCount is set on change, and Gson leaves null fields out, so update merges
		// just that field and keeps the stored user and objectId.
		Original change = new Original();
		change.setCommentCount(5);
		change.update(app(), original.getObjectId(), null);
		final String[] failure = new String[1];
		change.update(app(), "missing", new UpdateListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				failure[0] = msg;
			}
		});
		// Still null at this point: the failure is posted to the main looper, so it arrives only
		// after idle.
		assertEquals(null, failure[0]);
		idle();
		assertEquals("not found", failure[0]);
		// objectId comes last because Gson writes a class's own fields before those of its
		// superclass BmobObject.
		assertEquals("{\"commentCount\":5,\"user\":{\"username\":\"alice\"},\"objectId\":\""
				+ original.getObjectId() + "\"}", table("Original").get(original.getObjectId()).toString());
	}
}
