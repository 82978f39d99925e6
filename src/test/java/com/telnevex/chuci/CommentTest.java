/*
 * Robolectric tests for comments on the detail screen: listing and reloading them per item,
 * writing them on poems, originals and topics, the login, empty-text and offline checks before
 * sending, and replies. Stored records are checked through the JSON tables that DetailTestBase
 * reads. Push notifications are checked by polling the received list of a local PushServer. Each
 * test builds its own data and screens with the base class helpers.
 */
package com.telnevex.chuci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnevex.chuci.activity.DetailActivity;
import com.telnevex.chuci.adapter.CommentAdapter;
import com.telnevex.chuci.bean.Comment;
import com.telnevex.chuci.ui.LoginActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import xmpush.PushServer;

public class CommentTest extends DetailTestBase {

	/**
	 * Saves a poem comment (tab type 1) that already quotes one earlier comment, so every row it
	 * produces has a non-empty refers block.
	 */
	private static Comment saveComment(String userName, String content, int poemId) {
		Comment comment = new Comment();
		comment.setUserName(userName);
		comment.setContent(content);
		comment.setTabType(1);
		comment.setPoemId(poemId);
		Comment.Refer refer = new Comment.Refer();
		refer.setRefertitle("引用 [carol] 的评论");
		refer.setReferbody("旧话");
		comment.setRefers(Arrays.asList(refer));
		comment.save(app());
		return comment;
	}

	private static ListView commentList(DetailActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_comment)).getRefreshableView();
	}

	private static CommentAdapter comments(DetailActivity activity) {
		// The pull-to-refresh list wraps the adapter in a HeaderViewListAdapter, so it is
		// unwrapped to reach CommentAdapter.
		return (CommentAdapter) ((HeaderViewListAdapter) commentList(activity).getAdapter()).getWrappedAdapter();
	}

	private static String row(DetailActivity activity, int position, int textViewId) {
		// Builds a fresh row with a null convertView instead of reading what the list has laid
		// out.
		View row = comments(activity).getView(position, null, commentList(activity));
		return ((TextView) row.findViewById(textViewId)).getText().toString();
	}

	private static Map<String, String> awaitPush(PushServer push, int count) throws InterruptedException {
		// Polls up to 100 times at 100 ms each, about 10 seconds in total, until count messages
		// have arrived; if they never do, the get below fails.
		for (int i = 0; i < 100 && push.received.size() < count; i++) {
			Thread.sleep(100);
		}
		return push.received.get(count - 1);
	}

	@Test
	public void commentListShowsThisItemsCommentsAndReloads() {
		saveComment("alice", "好诗", 1);
		saveComment("dave", "别的诗", 2);
		// Only the poem 1 comment should be listed, because dave's comment belongs to poem 2.
		DetailActivity activity = open("tabType", 1, "id", 1, "detailType", 1);
		assertEquals(1, comments(activity).getCount());
		assertEquals("alice", row(activity, 0, R.id.tv_name));
		// The trailing newline is trimmed, leaving the refer title and body on two lines.
		assertEquals("引用 [carol] 的评论\n旧话", row(activity, 0, R.id.tv_refers));
		assertEquals("好诗", row(activity, 0, R.id.tv_content));
		saveComment("erin", "再读", 1);
		View pullToRefresh = activity.findViewById(R.id.lv_comment);
		// Simulates a downward drag from y 10 to 810 in 20-pixel steps: DOWN at the first step,
		// MOVE in between, UP at the last.
		for (int y = 0; y <= 800; y += 20) {
			pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 0 ? MotionEvent.ACTION_DOWN
					: y == 800 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
		}
		idle();
		// erin's comment shows up only through the refresh, and the old row is replaced rather
		// than duplicated.
		assertEquals(2, comments(activity).getCount());
		Comment onOriginal = new Comment();
		onOriginal.setArticleId("o1");
		onOriginal.save(app());
		DetailActivity original = openArticle(2, 0);
		click(original.toolFragment, VIEW_COMMENT);
		// The comment saved with articleId o1 is the only one that matches the original.
		assertEquals(1, comments(original).getCount());
	}

	@Test
	public void writeCommentOnPoemStoresItCountsAndFeeds() {
		login("bob");
		DetailActivity activity = open("tabType", 1, "id", 1);
		click(activity.toolFragment, WRITE);
		send(activity, "好");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// After sending, the toolbar replaces the input bar in the emoji_keyboard container.
		assertSame(activity.toolFragment, shownIn(activity, R.id.emoji_keyboard));
		assertEquals("评论(1)", text(activity.toolFragment, VIEW_COMMENT));
		String comment = table("Comment").toString();
		// The stored JSON must keep Comment's field order, with an installation id made of hex
		// digits and dashes, and isNewArticle true for a comment that is not a reply.
		assertTrue(comment, comment.matches(".*\\{\"userName\":\"bob\",\"installationId\":\"[-0-9a-f]+\","
				+ "\"content\":\"好\",\"tabType\":1,\"poemId\":1,\"isNewArticle\":true,.*"));
		assertTrue(table("Square").toString().contains("\"tabType\":1"));
	}

	@Test
	public void writeCommentOnOriginalAndTopicUpdatesStoredCount() {
		login("alice");
		// Runs once for an original (2) and once for a topic (3); each starts from the 3 comments
		// openArticle passes, so each ends at 4.
		for (int tabType = 2; tabType <= 3; tabType++) {
			DetailActivity activity = openArticle(tabType, 0);
			click(activity.toolFragment, WRITE);
			send(activity, "好");
			assertEquals("评论(4)", text(activity.toolFragment, VIEW_COMMENT));
		}
		assertEquals(4, table("Original").getAsJsonObject("o1").get("commentCount").getAsInt());
		assertEquals(4, table("Topic").getAsJsonObject("t1").get("commentCount").getAsInt());
		String comments = table("Comment").toString();
		assertTrue(comments, comments.contains("\"tabType\":2,\"articleId\":\"o1\",\"original\":{\"objectId\":\"o1\"}"));
		assertTrue(comments, comments.contains("\"tabType\":3,\"articleId\":\"t1\",\"topic\":{\"objectId\":\"t1\"}"));
		// Two comments were written, yet exactly one Square record is expected.
		assertEquals(1, table("Square").size());
	}

	@Test
	public void sendChecksLoginEmptyTextAndNetwork() {
		DetailActivity activity = open("tabType", 1, "id", 1);
		click(activity.toolFragment, WRITE);
		// Nobody is logged in yet, so sending must start LoginActivity instead of saving.
		send(activity, "好");
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		login("bob");
		send(activity, "");
		assertEquals(app().getString(R.string.tip_comment_content_empty), ShadowToast.getTextOfLatestToast());
		// With no active network, sending must show the network error toast.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send(activity, "好");
		assertEquals(app().getString(R.string.tip_network_error), ShadowToast.getTextOfLatestToast());
		// None of the three blocked sends may have stored a comment.
		assertEquals(0, table("Comment").size());
	}

	@Test
	public void replyQuotesCommentAndPushesItsAuthor() throws Exception {
		PushServer push = new PushServer();
		saveComment("alice", "好诗", 1);
		login("bob");
		DetailActivity activity = open("tabType", 1, "id", 1, "detailType", 1);
		ListView list = commentList(activity);
		// The position is shifted by the header count because the pull-to-refresh list adds header
		// views; this clicks alice's comment.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("回复 alice", activity.emojiFragment.getEditText().getHint().toString());
		send(activity, "同意");
		assertEquals(2, comments(activity).getCount());
		// The reply keeps the quoted comment's own refers and appends a new refer for alice's
		// comment.
		assertEquals("引用 [carol] 的评论\n旧话\n引用 [alice] 的评论\n好诗", row(activity, 1, R.id.tv_refers));
		assertTrue(table("Comment").toString().contains("\"isNewArticle\":false,\"reviewedName\":\"alice\""));
		Map<String, String> message = awaitPush(push, 1);
		assertEquals("alice", message.get("user_account"));
		assertEquals("/v2/message/user_account", message.get("path"));
		assertEquals("楚辞", message.get("title"));
		assertEquals("bob 回复你：同意", message.get("description"));
		assertEquals("5", message.get("notify_type"));
		push.stop();
	}

	@Test
	public void pushGoesToOthersArticleWithNotifyTypeFromSetting() throws Exception {
		PushServer push = new PushServer();
		// With KEY_STOP_MUSIC set to true, notify_type is expected to be 4, compared with 5 in the
		// reply test where it is unset.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("KEY_STOP_MUSIC", true).commit();
		login("alice");
		DetailActivity own = openArticle(3, 0);
		click(own.toolFragment, WRITE);
		// alice commenting on her own topic must send no push, so the first message received is
		// bob's.
		send(own, "自己的");
		login("bob");
		DetailActivity others = openArticle(2, 0);
		click(others.toolFragment, WRITE);
		send(others, "好");
		Map<String, String> message = awaitPush(push, 1);
		assertEquals("alice", message.get("user_account"));
		assertEquals("bob 回复你：好", message.get("description"));
		assertEquals("4", message.get("notify_type"));
		push.stop();
	}
}
