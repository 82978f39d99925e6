/*
 * Checks what DetailActivity shows and does for poems, originals and topics. It covers the text,
 * the comment-count and favourite labels, and the swap between the toolbar and the emoji input. It
 * also covers the up button, the background option, sharing and reporting. Each case sets up its
 * data first, such as a saved Comment, a pre-filled collection map or a preference, and only then
 * opens the screen and reads its views, intents, dialogs and toasts.
 */
package com.telnevex.chuci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.telnevex.chuci.activity.DetailActivity;
import com.telnevex.chuci.bean.Comment;
import com.telnevex.chuci.ui.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreenTest extends DetailTestBase {

	@Test
	public void poemDetailShowsPoemCommentCountAndFavourite() {
		// One Comment with poemId 1 is what the label 评论(1) counts.
		Comment comment = new Comment();
		comment.setPoemId(1);
		comment.save(app());
		// isCollected comes in as an extra, so the poem shows 已收藏 with no login and no Collection
		// row.
		DetailActivity activity = open("tabType", 1, "id", 1, "isCollected", 100);
		assertTrue(shownContent(activity).startsWith("《九歌·东皇太一》\n\n吉日兮辰良，穆将愉兮上皇。"));
		assertEquals("已收藏", text(activity.toolFragment, FAVORITE));
		assertEquals("评论(1)", text(activity.toolFragment, VIEW_COMMENT));
	}

	@Test
	public void originalAndTopicShowContentCountAndCachedFavourite() {
		login("bob");
		// Seeding the logged-in user's original list with o1 marks the original as collected
		// without any Collection row. The topic map stays empty, so the topic shows 收藏.
		AppContext.getOriginalCollectionsMap().put(app().getLoginUser().getObjectId(),
				new ArrayList<String>(Arrays.asList("o1")));
		DetailActivity original = openArticle(2, 0);
		assertEquals("正文", shownContent(original));
		assertEquals("已收藏", text(original.toolFragment, FAVORITE));
		assertEquals("评论(3)", text(original.toolFragment, VIEW_COMMENT));
		DetailActivity topic = openArticle(3, 0);
		assertEquals("正文", shownContent(topic));
		assertEquals("收藏", text(topic.toolFragment, FAVORITE));
	}

	@Test
	public void toolbarSwapsInInputBarAndFlagBringsItBack() {
		DetailActivity activity = open("tabType", 1, "id", 1);
		click(activity.toolFragment, WRITE);
		assertSame(activity.emojiFragment, shownIn(activity, R.id.emoji_keyboard));
		// Clicking the emoji fragment's first view hands the container back to the toolbar, and
		// CHANGE then swaps the input in again.
		click(activity.emojiFragment, 0);
		assertSame(activity.toolFragment, shownIn(activity, R.id.emoji_keyboard));
		click(activity.toolFragment, CHANGE);
		assertSame(activity.emojiFragment, shownIn(activity, R.id.emoji_keyboard));
	}

	@Test
	public void upLeavesAndLoadImageSetsBackground() {
		// commit, unlike apply, writes before it returns, so the preference is in place when the
		// screen opens.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("KEY_LOAD_IMAGE", true).commit();
		DetailActivity activity = open("tabType", 1, "id", 1);
		assertEquals(R.drawable.background,
				shadowOf(shadowOf(activity.getWindow()).getBackgroundDrawable()).getCreatedFromResId());
		// android.R.id.home is the up button, and the screen is expected to finish.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareFromToolbarCarriesPoemOrContent() {
		DetailActivity poem = open("tabType", 1, "id", 2);
		click(poem.toolFragment, SHARE);
		// The started activity carries the share intent inside EXTRA_INTENT, as a chooser does.
		Intent share = shadowOf(poem).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("《九歌·国殇》\n", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The poem's share text is the title line followed directly by the verses, with no blank
		// line, unlike the shown content. A topic shares only its body text.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("《九歌·国殇》\n操吴戈兮被犀甲"));
		DetailActivity topic = openArticle(3, 0);
		click(topic.toolFragment, SHARE);
		share = shadowOf(topic).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("正文", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void handleShareShowsDialogThatOpensChooser() {
		DetailActivity activity = open("tabType", 1, "id", 3);
		activity.handleShare();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("分享到", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("《九章·橘颂》\n后皇嘉树"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains the main looper so anything the button click posted has run before the started
		// activity is read.
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.startsWith("《九章·橘颂》\n后皇嘉树"));
	}

	@Test
	public void reportStoresShownItemAndAsksToLogInFirst() {
		DetailActivity poem = open("tabType", 1, "id", 1);
		click(poem.toolFragment, REPORT);
		// While logged out, reporting starts LoginActivity as a plain start, not for a result.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(poem).getNextStartedActivity().getComponent().getClassName());
		login("bob");
		click(poem.toolFragment, REPORT);
		click(openArticle(2, 0).toolFragment, REPORT);
		click(openArticle(3, 0).toolFragment, REPORT);
		assertEquals("举报已发送", ShadowToast.getTextOfLatestToast());
		String reports = table("Report").toString();
		// Passing reports as the message prints the whole table when a check fails. Each record
		// holds the tab type, the article id as a string and the user id.
		assertTrue(reports, reports.contains("{\"tabType\":1,\"articleId\":\"1\",\"userId\":\""
				+ app().getLoginUser().getObjectId()));
		assertTrue(reports, reports.contains("\"tabType\":2,\"articleId\":\"o1\""));
		assertTrue(reports, reports.contains("\"tabType\":3,\"articleId\":\"t1\""));
	}
}
