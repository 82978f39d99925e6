/*
 * Shows a single poem, original article or topic, picked by the "tabType" intent extra (1, 2 or
 * 3), and lets the user comment on it, favorite it and share it. initView reads the extras and
 * calls one of setQuanjiView, setOriginalView or setTopicView. Each loads either the comment list
 * or the content fragment into R.id.content_container, and either the ToolbarFragment or the emoji
 * keyboard into R.id.emoji_keyboard. Toolbar actions swap those two fragments, save or delete
 * Collection rows on the Bmob backend and keep the local favorite state in step. onClickSendButton
 * saves a Comment, then updates the shared comment count, sends a push notification to the user
 * being answered and saves a Square feed entry.
 */
package com.telnevex.chuci.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xiaomi.xmpush.server.Constants;
import com.xiaomi.xmpush.server.Message;
import com.xiaomi.xmpush.server.Sender;
import com.telnevex.chuci.AppContext;
import com.telnevex.chuci.R;
import com.telnevex.chuci.adapter.CommentAdapter;
import com.telnevex.chuci.base.BaseActivity;
import com.telnevex.chuci.base.CommonDetailFragment;
import com.telnevex.chuci.bean.Collection;
import com.telnevex.chuci.bean.Comment;
import com.telnevex.chuci.bean.Original;
import com.telnevex.chuci.bean.Square;
import com.telnevex.chuci.bean.Topic;
import com.telnevex.chuci.bean.User;
import com.telnevex.chuci.emoji.KJEmojiFragment;
import com.telnevex.chuci.emoji.OnSendClickListener;
import com.telnevex.chuci.emoji.ToolbarFragment;
import com.telnevex.chuci.fragment.CommentFrament;
import com.telnevex.chuci.fragment.OriginalContentFragment;
import com.telnevex.chuci.fragment.PoemContentFragment;
import com.telnevex.chuci.fragment.TopicContentFragment;
import com.telnevex.chuci.mode.MyComment;
import com.telnevex.chuci.mode.Poem;
import com.telnevex.chuci.ui.LoginActivity;
import com.telnevex.chuci.ui.ShareDialog;
import com.telnevex.chuci.util.TDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.simple.parser.ParseException;

public class DetailActivity extends BaseActivity implements
		OnSendClickListener {
	public static final String BUNDLE_KEY_DISPLAY_TYPE = "BUNDLE_KEY_DISPLAY_TYPE";
	public static final int DISPLAY_NEWS = 0;
	public static final int DISPLAY_BLOG = 1;
	public static final int DISPLAY_SOFTWARE = 2;
	public static final int DISPLAY_POST = 3;
	public static final int DISPLAY_TWEET = 4;
	public static final int DISPLAY_EVENT = 5;
	public static final int DISPLAY_TEAM_ISSUE_DETAIL = 6;
	public static final int DISPLAY_TEAM_DISCUSS_DETAIL = 7;
	public static final int DISPLAY_TEAM_TWEET_DETAIL = 8;
	public static final int DISPLAY_TEAM_DIARY = 9;
	public static final int DISPLAY_COMMENT = 10;
	/**
	 * Comment count shared by the toolbar badge, the server count query, the "commentCount" extra
	 * and onClickSendButton, which increments it after each saved comment and writes the new value
	 * back to the Original or Topic record.
	 */
	private int mCommentCount;
	
	private CommentFrament commentFrament;
	/**
	 * Toolbar and emoji keyboard take turns in R.id.emoji_keyboard; each is created once per
	 * activity, so every swap reuses the same instance and its state.
	 */
	public ToolbarFragment toolFragment = new ToolbarFragment();
	public KJEmojiFragment emojiFragment = new KJEmojiFragment();

	private Button buttonComment;
	private EditText etComment;
	private LinearLayout llComment;

	/**
	 * Mirrors the toolbar's favorite icon; the favorite handlers read it to choose between
	 * deleting and creating a Collection, and update it together with setCollectionStatus.
	 */
	private boolean isCollected = false;

	/**
	 * collectionTime comes from the "isCollected" extra, which holds the stored collect time in
	 * seconds, or 0 when not collected; id is the poem id and is -1 when the extra is missing.
	 */
	private int collectionTime, id;

	/**
	 * A value of 1 opens the screen straight on the comment list; any other value shows the
	 * content fragment with the toolbar.
	 */
	private int detailType;

	// 通过判断tab的类型，来返回相应的文章id（Quanji中为int,Original和Topic中为String）
	private int tabType = -1;
	/**
	 * Set only when tabType is 2 (originalArticleId, originalUserName) or 3 (topicArticleId);
	 * otherwise null.
	 */
	private String originalArticleId, topicArticleId;
	private String originalUserName;// 原创作者的的userName

	private Context mContext;

	private ScrollView svComment;
	private ImageView ivWrite;

	private CommentAdapter adapter;
	private ArrayList<MyComment> comments;

	private Menu menu;

	/**
	 * The content fragment currently shown; ACTION_REPORT casts it to CommonDetailFragment. It is
	 * assigned only in the non-comment branch of each set*View method.
	 */
	private OnSendClickListener currentFragment;
	private PullToRefreshListView lvCommentPullToRefresh;
	private PoemContentFragment poemContentFragment = new PoemContentFragment();
	private OriginalContentFragment originalContentFragment = new OriginalContentFragment();

	private TopicContentFragment topicContentFragment = new TopicContentFragment();

	/**
	 * Kept so onClickSendButton and the share actions can read extras such as "userName" and
	 * "content" after initView.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Changes only the toolbar icon; callers set isCollected themselves.
	 */
	private void setCollectionStatus(boolean flag) {
		toolFragment.setFavorite(flag);
	}

	/**
	 * Checks run in order: network, then login (which opens LoginActivity with request code 10001,
	 * handled in onActivityResult), then empty text. The Comment is then pointed at its target: a
	 * poem id for tab 1, or an article objectId plus the current Original or Topic object for tabs
	 * 2 and 3.
	 */
	@Override
	public void onClickSendButton(final Editable text) {
		if (!TDevice.hasInternet()) {
			AppContext.showToastShort(R.string.tip_network_error);
			return;
		}
		if (!AppContext.getInstance().isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 10001);
			return;
		}
		if (TextUtils.isEmpty(text)) {
			AppContext.showToastShort(R.string.tip_comment_content_empty);
			return;
		}

		final Comment comment = new Comment();

		final User currentUser = AppContext.getInstance().getLoginUser();

		comment.setUserName(currentUser.getUsername());
		comment.setInstallationId(BmobInstallation.getInstallationId(this));
		comment.setContent(text.toString());

		comment.setTabType(tabType);
		switch (tabType) {
		case 1:
			comment.setPoemId(id);
			break;
		case 2:
			comment.setArticleId(getOriginalArticelId());

			comment.setOriginal(AppContext.getCurrentOriginal());
			break;
		case 3:
			comment.setArticleId(getTopicArticelId());
			comment.setTopic(AppContext.getCurrentTopic());
			break;

		default:
			break;
		}

		// A tag on the emoji edit text marks a reply to an existing Comment. The new comment
		// copies the quoted comment's refer chain and appends one more entry. For example,
		// replying to B, whose refers hold [quote of A], gives [quote of A, quote of B]. The
		// reviewed name is then B's author.
		if (emojiFragment.getEditText().getTag() != null) {

			Comment.Refer refer = new Comment.Refer();
			Comment referComment = (Comment) emojiFragment.getEditText()
					.getTag();
			refer.setRefertitle("引用 [" + referComment.getUserName()
					+ "] 的评论");
			refer.setReferbody(referComment.getContent());

			List<Comment.Refer> refers = new ArrayList<Comment.Refer>();
			if (referComment.getRefers().size() > 0) {
				refers.addAll(referComment.getRefers());
			}
			refers.add(refer);

			comment.setIsNewArticle(false);
			comment.setReviewedName(referComment.getUserName());
			comment.setRefers(refers);
		} else {
			// A comment on the article itself is addressed to the article author from the
			// "userName" extra; for tab 1 no reviewed name is set.
			switch (tabType) {
			case 1:
				comment.setIsNewArticle(true);
				break;
			case 2:
				comment.setIsNewArticle(true);
				comment.setReviewedName(intent.getStringExtra("userName"));
				break;
			case 3:
				comment.setIsNewArticle(true);
				comment.setReviewedName(intent.getStringExtra("userName"));
				break;

			default:
				break;
			}

		}

		// The wait dialog is shown just after the save is issued, and both callbacks hide it.
		comment.save(this, new SaveListener() {
			@Override
			public void onSuccess() {

				// If the keyboard's flag button is visible, the keyboard is swapped back for the
				// toolbar. Otherwise the visible comment list is reloaded so the new comment
				// shows.
				if(emojiFragment.isFlagButtonVisibility()){
					getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.emoji_keyboard, toolFragment).commit();
				} else {
					commentFrament.refresh();
				}
				Toast.makeText(DetailActivity.this, "评论成功", Toast.LENGTH_SHORT)
						.show();
				emojiFragment.clean();
				hideWaitDialog();

				// A push goes to the reviewed user only when that name differs from the sender's,
				// so nobody is notified of their own comment. New comments on a tab-1 poem never
				// send one, because no reviewed name was set.
				if (comment.isNewArticle()) {

					switch (comment.getTabType()) {
					case 1:

						break;
					case 2:
						if (!comment.getReviewedName().equals(
								comment.getUserName())) {
							try {

								new SendToUserAccountTask()
										.execute(new String[] {
												comment.getReviewedName(),
												comment.getContent() });
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case 3:
						if (!comment.getReviewedName().equals(
								comment.getUserName())) {
							try {
								new SendToUserAccountTask()
										.execute(new String[] {
												comment.getReviewedName(),
												comment.getContent() });
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
	
					default:
						break;
					}
				} else {

					// Replies always carry the quoted author's name, so for them only the
					// self-reply check applies.
					if (!comment.getReviewedName().equals(
							comment.getUserName())) {
						try {
							new SendToUserAccountTask().execute(new String[] {
									comment.getReviewedName(),
									comment.getContent() });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Example: with mCommentCount at 4, the badge becomes 5. For tabs 2 and 3, an
				// Original or Topic holding only commentCount = 5 is sent as an update to the
				// article's objectId. No completion listener is passed.
				toolFragment.setCommentCount(++mCommentCount);
				switch (tabType) {
				case 1:

					break;
				case 2:
					Original original = new Original();
					original.setCommentCount(mCommentCount);
					original.update(DetailActivity.this,
							getOriginalArticelId(), null);
					break;
				case 3:
					Topic topic = new Topic();
					topic.setCommentCount(mCommentCount);
					topic.update(DetailActivity.this, getTopicArticelId(), null);
					break;

				default:
					break;
				}

				// 添加动态
				Square square = new Square();

				// Only original articles attach a pointer to the article and a user carrying the
				// author's username to the feed entry; the other tabs leave it bare.
				switch (tabType) {
				case 1:

					break;
				case 2:
					Original original = new Original();
					original.setObjectId(getOriginalArticelId());

					User originalUser = new User();
					originalUser.setUsername(getOriginalUserName());
					original.setUser(originalUser);

					square.setOriginal(original);
					break;
				case 3:

					break;

				default:
					break;
				}

				// Topic comments never create a feed entry; every other tab value, including 1 and
				// -1, does.
				if (tabType != 3) {
					square.setComment(comment);
					square.setUser(currentUser);
					square.setTabType(tabType);
					square.setIsNewArticle(false);
					square.setCommentCount(mCommentCount);
					square.save(DetailActivity.this);
				}

			}

			@Override
			public void onFailure(int code, String msg) {
				hideWaitDialog();
				AppContext.showToastShort(R.string.comment_publish_faile);
			}
		});
		showWaitDialog(R.string.progress_submit);

	}

	/**
	 * Slides the toolbar back into the keyboard slot, replacing the emoji keyboard.
	 */
	@Override
	public void onClickFlagButton() {
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.footer_menu_slide_in,
						R.anim.footer_menu_slide_out)
				.replace(R.id.emoji_keyboard, toolFragment).commit();
	}

	/**
	 * The content layout is set here, before initView runs, so the fragment containers exist by
	 * then. The background image is applied only when the "KEY_LOAD_IMAGE" setting is true.
	 */
	@Override
	protected void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.activity_detail_content);
		if (AppContext.get("KEY_LOAD_IMAGE", false)) {
			getWindow().setBackgroundDrawableResource(R.drawable.background);
		}
	}

	@Override
	public void initView() {
		// tabType defaults to -1 when the extra is missing. In that case no view setup runs and no
		// fragment is loaded.
		intent = getIntent();
		tabType = intent.getIntExtra("tabType", -1);
		switch (tabType) {
		case 1:
			setQuanjiView(intent);
			break;
		case 2:
			originalArticleId = intent.getStringExtra("objectId");
			originalUserName = intent.getStringExtra("userName");
			setOriginalView(intent);
			break;
		case 3:
			topicArticleId = intent.getStringExtra("objectId");
			setTopicView(intent);
			break;

		default:
			break;
		}

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * These getters return the ids captured in initView. For tabs other than their own they return
	 * -1 or null.
	 */
	public int getPoemId() {
		return id;
	}

	public String getOriginalArticelId() {
		return originalArticleId;
	}

	public String getOriginalUserName() {
		return originalUserName;
	}

	public String getTopicArticelId() {
		return topicArticleId;
	}

	/**
	 * Looks the poem up in the local database by id, so it is only meaningful on tab 1. The dialog
	 * gets the poem content, and the formatted title followed by a newline.
	 */
	public void handleShare() {
		Poem poem = AppContext.getDbManager().getPoemById(id);

		ShareDialog dialog = new ShareDialog(this);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(R.string.share_to);

		dialog.setShareInfo(poem.getContent(), poem.getFormatTitle() + "\n",
				"link");

		dialog.show();

	}

	/**
	 * A successful login started with request code 10001, from sending or favoriting, is announced
	 * by broadcasting the login-status action. Other results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 10001:
				sendBroadcast(new Intent(
						"com.telnevex.libai.action.set_login_statue"));
				break;
			}
		}

	}

	/**
	 * The comment count for a poem comes from an asynchronous server count, not from an extra, so
	 * the badge changes only once that query returns.
	 */
	private void setQuanjiView(Intent intent) {
		id = intent.getIntExtra("id", -1);
		setQuanjiCommentCount(id);

		collectionTime = intent.getIntExtra("isCollected", 0);
		detailType = intent.getIntExtra("detailType", 0);

		if (collectionTime > 0) {
			isCollected = true;
		}

		if (isCollected) {
			setCollectionStatus(true);
		} else {
			setCollectionStatus(false);
		}

		mContext = this;

		// The comment-list path tags the emoji keyboard with R.string.comment_tag and sets no
		// toolbar listener.
		if (detailType == 1) {
			commentFrament = new CommentFrament();
			
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_container, commentFrament).commit();

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.emoji_keyboard, emojiFragment,
							getString(R.string.comment_tag)).commit();
		} else {
			currentFragment = poemContentFragment;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_container, poemContentFragment)
					.commit();

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.emoji_keyboard, toolFragment)
					.commit();

			// One listener handles every toolbar action for poems; its favorite branch is the only
			// one here that writes to the local database.
			toolFragment
					.setOnActionClickListener(new ToolbarFragment.OnActionClickListener() {
						@Override
						public void onActionClick(ToolbarFragment.ToolAction action) {
							switch (action) {
							// ACTION_CHANGE and ACTION_WRITE_COMMENT both slide the emoji keyboard
							// in. Writing a comment also toggles the soft keyboard and sets the
							// window to hide it initially and resize around it.
							case ACTION_CHANGE:
								getSupportFragmentManager()
										.beginTransaction()
										.setCustomAnimations(
												R.anim.footer_menu_slide_in,
												R.anim.footer_menu_slide_out)
										.replace(R.id.emoji_keyboard,
												emojiFragment).commit();
								break;
							case ACTION_WRITE_COMMENT:
								getSupportFragmentManager()
										.beginTransaction()
										.setCustomAnimations(
												R.anim.footer_menu_slide_in,
												R.anim.footer_menu_slide_out)
										.replace(R.id.emoji_keyboard,
												emojiFragment).commit();
								((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
										.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);

								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
														| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								break;
							// Favoriting requires login. Without it, the same 10001 login flow
							// runs and nothing else happens.
							case ACTION_FAVORITE:
								if (!AppContext.getInstance().isLogin()) {
									Intent intent = new Intent(
											DetailActivity.this,
											LoginActivity.class);
									startActivityForResult(
											intent,
											10001);
									return;
								}

								// A one-element array lets the anonymous callbacks below assign
								// the SQL string. The database is opened here and closed inside
								// whichever success callback runs.
								final String[] sql = new String[1];
								final SQLiteDatabase db = SQLiteDatabase
										.openOrCreateDatabase(
												mContext.getFilesDir()
														.toString()
														+ "/quanji.db", null);
								if (isCollected) {
									// The server Collection is matched by user objectId, the poem
									// id as a string, and tabType 1. Only the first match is
									// deleted.
									BmobQuery<Collection> query = new BmobQuery<Collection>();
									query.addWhereEqualTo(
											"userId",
											AppContext.getInstance()
													.getLoginUser()
													.getObjectId());
									query.addWhereEqualTo("articleId",
											String.valueOf(id));
									query.addWhereEqualTo(
											"tabType",
											1);
									query.findObjects(
											DetailActivity.this,
											new FindListener<Collection>() {

												@Override
												public void onSuccess(
														List<Collection> list) {
													if (list.size() > 0) {
														Collection c = list
																.get(0);
														c.delete(DetailActivity.this,
																new DeleteListener() {

																	@Override
																	public void onSuccess() {
																		// Example: for poem id 42, un-collecting runs
																		// "UPDATE poem SET isCollected = 0 WHERE _id = 42;",
																		// which resets the local flag to 0.
																		sql[0] = String
																				.format("UPDATE poem SET isCollected = %d WHERE _id = %d;",
																						0,
																						id);
																		db.execSQL(sql[0]);
																		db.close();

																		Toast.makeText(
																				mContext,
																				"取消收藏成功",
																				Toast.LENGTH_SHORT)
																				.show();
																		setCollectionStatus(false);
																		isCollected = false;
																	}

																	@Override
																	public void onFailure(
																			int code,
																			String msg) {

																	}

																});
													}

												}

												@Override
												public void onError(int code,
														String msg) {

												}

											});

								} else {

									// Current time in seconds, cast to int; 12,345,678 ms becomes
									// 12,345. The same value goes to the server row and to the
									// local poem's isCollected column, so a nonzero column means
									// collected.
									final int time = (int) (new Date()
											.getTime() / 1000);

									final Collection collection = new Collection();
									collection.setArticleId(String
											.valueOf(id));
									collection.setCollectedTime(time);

									collection.setUserId(AppContext
											.getInstance().getLoginUser()
											.getObjectId());

									collection
											.setTabType(1);

									collection.save(DetailActivity.this,
											new SaveListener() {
												@Override
												public void onSuccess() {
													// Example: with time 12345 and id 42, this runs
													// "UPDATE poem SET isCollected = 12345 WHERE _id =
													// 42;", matching what setQuanjiView later reads back
													// through the "isCollected" extra.
													sql[0] = String
															.format("UPDATE poem SET isCollected = %d WHERE _id = %d;",
																	time,
																	id);
													db.execSQL(sql[0]);
													db.close();

													Toast.makeText(
															mContext,
															"收藏成功",
															Toast.LENGTH_SHORT)
															.show();

													setCollectionStatus(true);
													isCollected = true;
												}

												@Override
												public void onFailure(
														int code, String msg) {
													Toast.makeText(
															mContext,
															"收藏失败！",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
								}
								break;
							case ACTION_REPORT:
								((CommonDetailFragment) currentFragment)
										.onReportMenuClick();
								break;
							// Shares the poem re-read from the local database by id, using its
							// formatted title and newline as subject and its content as text.
							case ACTION_SHARE:

								Poem poem = AppContext.getDbManager()
										.getPoemById(id);
								TDevice.showSystemShareOption(
										DetailActivity.this,
										poem.getFormatTitle() + "\n",
										poem.getContent());
								break;
							// Both replacements sit in one transaction on the back stack. Back
							// therefore restores the content fragment and the toolbar together.
							case ACTION_VIEW_COMMENT:
								commentFrament = new CommentFrament();

								getSupportFragmentManager()
										.beginTransaction()
										.addToBackStack(null)
										.replace(R.id.content_container,
												commentFrament)
										.replace(
												R.id.emoji_keyboard,
												emojiFragment,
												getString(R.string.comment_tag))
										.commit();
								break;
							}

						}
					});
		}

	}

	/**
	 * For original articles, favorite state comes from the in-memory map AppContext keeps from
	 * user objectId to collected article ids, not from the local database. With no login, no map
	 * entry, or the id absent, the article counts as not collected.
	 */
	private void setOriginalView(final Intent intent) {

		setArticleCommentCount(intent.getIntExtra("commentCount", 0));
		isCollected = false;
		if (AppContext.getInstance().isLogin()) {
			String uid = AppContext.getInstance().getLoginUser()
					.getObjectId();
			if (AppContext.getOriginalCollectionsMap().containsKey(uid)) {

				ArrayList<String> list = AppContext
						.getOriginalCollectionsMap().get(uid);
				if (list.contains(getOriginalArticelId())) {
					isCollected = true;
				}
			}
		}

		if (isCollected) {
			setCollectionStatus(true);
		} else {
			setCollectionStatus(false);
		}

		// Same container setup as setQuanjiView, but with originalContentFragment.
		detailType = intent.getIntExtra("detailType", 0);

		mContext = this;

		if (detailType == 1) {
			commentFrament = new CommentFrament();

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_container, commentFrament).commit();

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.emoji_keyboard, emojiFragment,
							getString(R.string.comment_tag)).commit();

		} else {
			currentFragment = originalContentFragment;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_container, originalContentFragment)
					.commit();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.emoji_keyboard, toolFragment).commit();
			toolFragment
					.setOnActionClickListener(new ToolbarFragment.OnActionClickListener() {
						@Override
						public void onActionClick(ToolbarFragment.ToolAction action) {
							switch (action) {
							case ACTION_CHANGE:
								getSupportFragmentManager()
										.beginTransaction()
										.setCustomAnimations(
												R.anim.footer_menu_slide_in,
												R.anim.footer_menu_slide_out)
										.replace(R.id.emoji_keyboard,
												emojiFragment).commit();
								break;
							case ACTION_WRITE_COMMENT:

								getSupportFragmentManager()
										.beginTransaction()
										.setCustomAnimations(
												R.anim.footer_menu_slide_in,
												R.anim.footer_menu_slide_out)
										.replace(R.id.emoji_keyboard,
												emojiFragment).commit();
								((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
										.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);

								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
														| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								break;
							// Favorite handling for originals keeps the server Collection rows and
							// the cached id map in step. The map is saved through
							// saveOrignalCollectionToCache after every change.
							case ACTION_FAVORITE:
								if (!AppContext.getInstance().isLogin()) {
									Intent intent = new Intent(
											DetailActivity.this,
											LoginActivity.class);
									startActivityForResult(
											intent,
											10001);
									return;
								}

								String path = mContext.getFilesDir()
										.toString() + "/quanji.db";
								SQLiteDatabase
										.openOrCreateDatabase(path, null).close();
								if (isCollected) {
									BmobQuery<Collection> query = new BmobQuery<Collection>();
									query.addWhereEqualTo(
											"userId",
											AppContext.getInstance()
													.getLoginUser()
													.getObjectId());
									// Matched by user, article objectId and tabType 2; only the
									// first match is deleted.
									query.addWhereEqualTo(
											"articleId",
											getOriginalArticelId());
									query.addWhereEqualTo("tabType",
											2);
									query.findObjects(
											DetailActivity.this,
											new FindListener<Collection>() {

												@Override
												public void onSuccess(
														List<Collection> result) {
													if (result.size() > 0) {
														Collection c = result
																.get(0);
														c.delete(DetailActivity.this,
																new DeleteListener() {

																	@Override
																	public void onSuccess() {
																		Toast.makeText(
																				mContext,
																				"取消收藏成功",
																				Toast.LENGTH_SHORT)
																				.show();
																		setCollectionStatus(false);
																		isCollected = false;

																		// The id is removed from this user's cached list
																		// only if the user has a list; the cache is saved
																		// either way.
																		String uid = AppContext
																				.getInstance()
																				.getLoginUser()
																				.getObjectId();
																		if (AppContext
																				.getOriginalCollectionsMap()
																				.containsKey(
																						uid)) {

																			ArrayList<String> list = AppContext
																					.getOriginalCollectionsMap()
																					.get(uid);
																			list.remove(getOriginalArticelId());
																		}
																		AppContext
																				.saveOrignalCollectionToCache();
																	}

																	@Override
																	public void onFailure(
																			int code,
																			String msg) {

																	}

																});
													}

												}

												@Override
												public void onError(int code,
														String msg) {

												}

											});

								} else {

									final int time = (int) (new Date()
											.getTime() / 1000);

									final Collection collection = new Collection();
									collection
											.setArticleId(getOriginalArticelId());
									collection.setCollectedTime(time);

									collection.setUserId(AppContext
											.getInstance().getLoginUser()
											.getObjectId());

									collection
											.setTabType(2);

									// The collection carries a pointer to the Original by
									// objectId, as well as the plain article id string.
									Original original = new Original();
									original.setObjectId(originalArticleId);
									collection.setOriginal(original);
									collection.save(DetailActivity.this,
											new SaveListener() {
												@Override
												public void onSuccess() {

													Toast.makeText(
															mContext,
															"收藏成功",
															Toast.LENGTH_SHORT)
															.show();

													setCollectionStatus(true);
													isCollected = true;

													// The article id is appended to the user's existing
													// list, or a new one-element list is created for a
													// user with no entry. A repeated add would leave a
													// duplicate id in the list.
													String uid = AppContext
															.getInstance()
															.getLoginUser()
															.getObjectId();
													if (AppContext
															.getOriginalCollectionsMap()
															.containsKey(
																	uid)) {

														ArrayList<String> list = AppContext
																.getOriginalCollectionsMap()
																.get(AppContext
																		.getInstance()
																		.getLoginUser()
																		.getObjectId());
														list.add(getOriginalArticelId());
													} else {
														ArrayList<String> list = new ArrayList<String>();
														list.add(getOriginalArticelId());
														AppContext
																.getOriginalCollectionsMap()
																.put(uid, list);
													}
													AppContext
															.saveOrignalCollectionToCache();
												}

												@Override
												public void onFailure(
														int code, String msg) {
												}
											});
								}
								break;
							case ACTION_REPORT:
								((CommonDetailFragment) currentFragment)
										.onReportMenuClick();
								break;
							// Shares the text from the "content" extra with an empty second
							// argument. Unlike the poem case, the database is not read.
							case ACTION_SHARE:

								TDevice.showSystemShareOption(
										DetailActivity.this,
										intent.getStringExtra("content"), "");

								break;
							case ACTION_VIEW_COMMENT:
								commentFrament = new CommentFrament();

								getSupportFragmentManager()
										.beginTransaction()
										.addToBackStack(null)
										.replace(R.id.content_container,
												commentFrament)
										.replace(
												R.id.emoji_keyboard,
												emojiFragment,
												getString(R.string.comment_tag))
										.commit();
								break;
							}

						}
					});
		}
	}

	/**
	 * Mirrors setOriginalView for topics. It uses the topic collections map, tabType 3,
	 * topicContentFragment, a Topic pointer on the collection and saveTopicCollectionToCache.
	 */
	private void setTopicView(final Intent intent) {

		setArticleCommentCount(intent.getIntExtra("commentCount", 0));
		isCollected = false;
		if (AppContext.getInstance().isLogin()) {
			String uid = AppContext.getInstance().getLoginUser()
					.getObjectId();
			if (AppContext.getTopicCollectionsMap().containsKey(uid)) {

				ArrayList<String> list = AppContext
						.getTopicCollectionsMap().get(uid);
				if (list.contains(getTopicArticelId())) {
					isCollected = true;
				}
			}
		}

		if (isCollected) {
			setCollectionStatus(true);
		} else {
			setCollectionStatus(false);
		}

		detailType = intent.getIntExtra("detailType", 0);

		mContext = this;

		if (detailType == 1) {
			commentFrament = new CommentFrament();

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_container, commentFrament).commit();

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.emoji_keyboard, emojiFragment,
							getString(R.string.comment_tag)).commit();

		} else {
			currentFragment = topicContentFragment;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_container, topicContentFragment)
					.commit();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.emoji_keyboard, toolFragment).commit();
			toolFragment
					.setOnActionClickListener(new ToolbarFragment.OnActionClickListener() {
						@Override
						public void onActionClick(ToolbarFragment.ToolAction action) {
							switch (action) {
							case ACTION_CHANGE:
								getSupportFragmentManager()
										.beginTransaction()
										.setCustomAnimations(
												R.anim.footer_menu_slide_in,
												R.anim.footer_menu_slide_out)
										.replace(R.id.emoji_keyboard,
												emojiFragment).commit();
								break;
							case ACTION_WRITE_COMMENT:

								getSupportFragmentManager()
										.beginTransaction()
										.setCustomAnimations(
												R.anim.footer_menu_slide_in,
												R.anim.footer_menu_slide_out)
										.replace(R.id.emoji_keyboard,
												emojiFragment).commit();
								((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
										.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);

								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
														| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								break;
							case ACTION_FAVORITE:
								if (!AppContext.getInstance().isLogin()) {
									Intent intent = new Intent(
											DetailActivity.this,
											LoginActivity.class);
									startActivityForResult(
											intent,
											10001);
									return;
								}

								String path = mContext.getFilesDir()
										.toString() + "/quanji.db";
								SQLiteDatabase
										.openOrCreateDatabase(path, null).close();
								// Un-collecting a topic matches on user, topic objectId and
								// tabType 3; only the first match is deleted.
								if (isCollected) {
									BmobQuery<Collection> query = new BmobQuery<Collection>();
									query.addWhereEqualTo(
											"userId",
											AppContext.getInstance()
													.getLoginUser()
													.getObjectId());
									query.addWhereEqualTo("articleId",
											getTopicArticelId());
									query.addWhereEqualTo("tabType",
											3);
									query.findObjects(
											DetailActivity.this,
											new FindListener<Collection>() {

												@Override
												public void onSuccess(
														List<Collection> result) {
													if (result.size() > 0) {
														Collection c = result
																.get(0);
														c.delete(DetailActivity.this,
																new DeleteListener() {

																	@Override
																	public void onSuccess() {
																		Toast.makeText(
																				mContext,
																				"取消收藏成功",
																				Toast.LENGTH_SHORT)
																				.show();
																		setCollectionStatus(false);
																		isCollected = false;

																		// Removes the topic id from the cached list after
																		// the server delete succeeds, then saves the cache.
																		String uid = AppContext
																				.getInstance()
																				.getLoginUser()
																				.getObjectId();
																		if (AppContext
																				.getTopicCollectionsMap()
																				.containsKey(
																						uid)) {

																			ArrayList<String> list = AppContext
																					.getTopicCollectionsMap()
																					.get(uid);
																			list.remove(getTopicArticelId());
																		}
																		AppContext
																				.saveTopicCollectionToCache();
																	}

																	@Override
																	public void onFailure(
																			int code,
																			String msg) {

																	}

																});
													}

												}

												@Override
												public void onError(int code,
														String msg) {

												}

											});

								} else {

									final int time = (int) (new Date()
											.getTime() / 1000);

									final Collection collection = new Collection();
									collection
											.setArticleId(getTopicArticelId());
									collection.setCollectedTime(time);

									collection.setUserId(AppContext
											.getInstance().getLoginUser()
											.getObjectId());

									collection
											.setTabType(3);

									Topic topic = new Topic();
									topic.setObjectId(topicArticleId);
									collection.setTopic(topic);
									collection.save(DetailActivity.this,
											new SaveListener() {
												@Override
												public void onSuccess() {

													Toast.makeText(
															mContext,
															"收藏成功",
															Toast.LENGTH_SHORT)
															.show();

													setCollectionStatus(true);
													isCollected = true;

													String uid = AppContext
															.getInstance()
															.getLoginUser()
															.getObjectId();
													// Adds the topic id to this user's list, creating
													// the list when the user has none, then saves the
													// cache.
													if (AppContext
															.getTopicCollectionsMap()
															.containsKey(
																	uid)) {

														ArrayList<String> list = AppContext
																.getTopicCollectionsMap()
																.get(AppContext
																		.getInstance()
																		.getLoginUser()
																		.getObjectId());
														list.add(getTopicArticelId());
													} else {
														ArrayList<String> list = new ArrayList<String>();
														list.add(getTopicArticelId());
														AppContext
																.getTopicCollectionsMap()
																.put(uid, list);
													}
													AppContext
															.saveTopicCollectionToCache();
												}

												@Override
												public void onFailure(
														int code, String msg) {
												}
											});
								}
								break;
							case ACTION_REPORT:
								((CommonDetailFragment) currentFragment)
										.onReportMenuClick();
								break;
							case ACTION_SHARE:

								TDevice.showSystemShareOption(
										DetailActivity.this,
										intent.getStringExtra("content"), "");

								break;
							case ACTION_VIEW_COMMENT:
								commentFrament = new CommentFrament();

								getSupportFragmentManager()
										.beginTransaction()
										.addToBackStack(null)
										.replace(R.id.content_container,
												commentFrament)
										.replace(
												R.id.emoji_keyboard,
												emojiFragment,
												getString(R.string.comment_tag))
										.commit();
								break;
							}

						}
					});
		}
	}

	/**
	 * Returns the tab chosen in initView: 1 poem, 2 original, 3 topic, -1 when the extra is
	 * absent.
	 */
	public int getCurrentTabType() {
		return tabType;
	}

	/**
	 * Counts server Comment rows whose poemId matches. On failure, mCommentCount keeps its
	 * previous value, which is 0 on a fresh activity.
	 */
	private void setQuanjiCommentCount(int poemId) {
		BmobQuery<Comment> query = new BmobQuery<Comment>();
		query.addWhereEqualTo("poemId", poemId);
		query.count(this, Comment.class, new CountListener() {

			@Override
			public void onSuccess(int count) {
				mCommentCount = count;
				toolFragment.setCommentCount(mCommentCount);
			}

			@Override
			public void onFailure(int code, String msg) {

			}
		});
	}

	/**
	 * Originals and topics take their count from the caller's "commentCount" extra, with no server
	 * query.
	 */
	private void setArticleCommentCount(int commentCount) {
		mCommentCount = commentCount;
		toolFragment.setCommentCount(mCommentCount);
	}

	/**
	 * Makes a network call, so it is only called through SendToUserAccountTask. I/O and parse
	 * failures are printed and dropped.
	 */
	private void sendToUserAccount(String userAccount, String content) {
		Sender sender = new Sender(getString(R.string.mi_push_app_secret));
		try {
			sender.sendToUserAccount(buildMessage(content), userAccount, 3);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the push send off the main thread. params[0] is the target user account and params[1]
	 * is the comment text. Any exception is swallowed and the result is always null, so the empty
	 * onPostExecute never has anything to act on.
	 */
	class SendToUserAccountTask extends
			AsyncTask<String, Void, com.xiaomi.xmpush.server.Result> {
		@Override
		protected com.xiaomi.xmpush.server.Result doInBackground(
				String... params) {
			try {
				sendToUserAccount(params[0], params[1]);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(com.xiaomi.xmpush.server.Result result) {

		}
	}

	/**
	 * The notification title is the app name. Its description is the sender's username, a reply
	 * phrase and the comment text.
	 */
	private Message buildMessage(String content) {
		String title = getString(R.string.app_name);
		String description = AppContext.getInstance().getLoginUser()
				.getUsername()
				+ " 回复你："
				+ content;
		int notifyType = 5;
		// When the "KEY_STOP_MUSIC" setting is on, the notify type changes to lights only; the
		// inline comment says no sound is used.
		if (AppContext.get("KEY_STOP_MUSIC", false)) {
			notifyType = Message.NOTIFY_TYPE_LIGHTS;// 不使用提示音
		}
		// The message is limited to this app's package. Tapping it opens an activity given by an
		// intent URI that names NoticeCenterActivity under the app's own package.
		Message message = new Message.Builder()
				.title(title)
				.description(description)
				.restrictedPackageName(getPackageName())
				.notifyType(notifyType)
				.extra("flow_control", "4000")
				.extra("notify_effect", Constants.NOTIFY_ACTIVITY).extra(
						"intent_uri",
						"intent:#Intent;component=" + getPackageName()
								+ "/.ui.NoticeCenterActivity;end").build();
		return message;
	}


}
