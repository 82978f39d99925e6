/*
 * Toolbar with one equal-width button per ToolAction, in declaration order; each button forwards
 * its action to a listener set by the host. The favorite and view-comment buttons are found by
 * their enum ordinal, so the enum order must match the child order. Their labels are refreshed
 * from the favorite and commentCount fields. The setters may run before the view exists; showState
 * then does nothing, and onCreateView applies the stored state.
 */
package com.telnevex.chuci.emoji;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class ToolbarFragment extends Fragment {
	public enum ToolAction {
		/**
		 * Declaration order is both the on-screen order and the child index; DetailTestBase's
		 * button constants mirror it, so reordering these breaks both.
		 */
		ACTION_CHANGE("切换"), ACTION_WRITE_COMMENT("写评论"), ACTION_FAVORITE("收藏"), ACTION_REPORT(
				"举报"), ACTION_SHARE("分享"), ACTION_VIEW_COMMENT("评论");

		private final String label;

		ToolAction(String label) {
			this.label = label;
		}
	}

	public interface OnActionClickListener {
		void onActionClick(ToolAction action);
	}

	private OnActionClickListener listener;
	private boolean favorite;
	private int commentCount;
	private Button favoriteButton, commentButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		for (final ToolAction action : ToolAction.values()) {
			Button button = new Button(getActivity());
			button.setText(action.label);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks that happen before a listener is set are ignored.
					if (listener != null) {
						listener.onActionClick(action);
					}
				}
			});
			layout.addView(button, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		favoriteButton = (Button) layout.getChildAt(ToolAction.ACTION_FAVORITE
				.ordinal());
		commentButton = (Button) layout
				.getChildAt(ToolAction.ACTION_VIEW_COMMENT.ordinal());
		showState();
		return layout;
	}

	public void setOnActionClickListener(OnActionClickListener listener) {
		this.listener = listener;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
		showState();
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
		showState();
	}

	private void showState() {
		// commentButton is assigned together with favoriteButton, so checking one covers both; for
		// example, setCommentCount(4) shows 评论(4).
		if (favoriteButton != null) {
			favoriteButton.setText(favorite ? "已收藏" : "收藏");
			commentButton.setText("评论(" + commentCount + ")");
		}
	}
}
