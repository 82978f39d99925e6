/*
 * Fragment that shows a plain text body in a scroll view and passes the input bar's send and flag
 * clicks on to its host activity, which must implement OnSendClickListener. It also files a report
 * about the item being viewed. When nobody is logged in it opens the login screen instead.
 * Otherwise it builds a Report whose article id depends on the host DetailActivity's current tab
 * type, saves it, and shows a toast with the outcome.
 */
package com.telnevex.chuci.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevex.chuci.AppContext;
import com.telnevex.chuci.activity.DetailActivity;
import com.telnevex.chuci.bean.Report;
import com.telnevex.chuci.emoji.OnSendClickListener;
import com.telnevex.chuci.ui.LoginActivity;

import cn.bmob.v3.listener.SaveListener;

public class CommonDetailFragment extends Fragment implements
		OnSendClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		TextView textView = new TextView(getActivity());
		textView.setPadding(32, 32, 32, 32);
		textView.setText(getContent());
		scrollView.addView(textView);
		return scrollView;
	}

	/**
	 * By default the body comes from the host activity's "content" extra; subclasses override this
	 * to load the text another way.
	 */
	protected String getContent() {
		return getActivity().getIntent().getStringExtra("content");
	}

	@Override
	public void onClickSendButton(Editable text) {
		((OnSendClickListener) getActivity()).onClickSendButton(text);
	}

	@Override
	public void onClickFlagButton() {
		((OnSendClickListener) getActivity()).onClickFlagButton();
	}

	public void onReportMenuClick() {
		if (!AppContext.getInstance().isLogin()) {
			// Because the activity starts the login screen, request code 10001 comes back to the
			// activity's onActivityResult, not to this fragment.
			getActivity().startActivityForResult(
					new Intent(getActivity(), LoginActivity.class), 10001);
			return;
		}
		DetailActivity activity = (DetailActivity) getActivity();
		Report report = new Report();
		report.setTabType(activity.getCurrentTabType());
		// Tab type 1 uses the poem id as a string, 2 the original article id and 3 the topic
		// article id; any other value leaves the article id unset.
		switch (activity.getCurrentTabType()) {
		case 1:
			report.setArticleId(String.valueOf(activity.getPoemId()));
			break;
		case 2:
			report.setArticleId(activity.getOriginalArticelId());
			break;
		case 3:
			report.setArticleId(activity.getTopicArticelId());
			break;
		}
		// getLoginUser is non-null here because the isLogin check above returned early otherwise.
		report.setUserId(AppContext.getInstance().getLoginUser().getObjectId());
		report.save(activity, new SaveListener() {
			@Override
			public void onSuccess() {
				Toast.makeText(AppContext.getInstance(), "举报已发送",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(AppContext.getInstance(), "举报失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
