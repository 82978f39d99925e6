/*
 * Pull-to-refresh list of the comments for the item shown by the host DetailActivity. refresh
 * queries the comments whose poemId or articleId matches, based on the activity's current tab
 * type, and replaces the adapter contents on success; it runs when the view is created and on
 * every pull. Tapping a row prepares a reply: the tapped Comment goes into the input field's tag
 * and its author into the hint.
 */
package com.telnevex.chuci.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnevex.chuci.R;
import com.telnevex.chuci.activity.DetailActivity;
import com.telnevex.chuci.adapter.CommentAdapter;
import com.telnevex.chuci.bean.Comment;

import java.util.List;

public class CommentFrament extends Fragment {
	private PullToRefreshListView lvComment;
	private CommentAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment, container,
				false);
		lvComment = view.findViewById(R.id.lv_comment);
		adapter = new CommentAdapter(getActivity());
		lvComment.setAdapter(adapter);
		lvComment
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refresh();
					}
				});
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 回复这条评论
				Comment comment = (Comment) parent.getItemAtPosition(position);
				// The tag holds the reply target until KJEmojiFragment.clean clears it.
				EditText editText = ((DetailActivity) getActivity()).emojiFragment
						.getEditText();
				editText.setTag(comment);
				editText.setHint("回复 " + comment.getUserName());
			}
		});
		refresh();
		return view;
	}

	public void refresh() {
		DetailActivity activity = (DetailActivity) getActivity();
		BmobQuery<Comment> query = new BmobQuery<Comment>();
		// Any other tab type adds no condition to the query.
		switch (activity.getCurrentTabType()) {
		case 1:
			query.addWhereEqualTo("poemId", activity.getPoemId());
			break;
		case 2:
			query.addWhereEqualTo("articleId", activity.getOriginalArticelId());
			break;
		case 3:
			query.addWhereEqualTo("articleId", activity.getTopicArticelId());
			break;
		}
		query.findObjects(activity, new FindListener<Comment>() {
			@Override
			public void onSuccess(List<Comment> list) {
				// Clearing before addAll makes a refresh replace the rows rather than append; the
				// reload test expects 2 rows, not 3.
				adapter.clear();
				adapter.addAll(list);
				lvComment.onRefreshComplete();
			}

			@Override
			public void onError(int code, String msg) {
				// On error the old rows stay and only the refresh indicator stops.
				lvComment.onRefreshComplete();
			}
		});
	}
}
