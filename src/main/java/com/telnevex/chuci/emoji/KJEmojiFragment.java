/*
 * Input bar made of a toolbar-toggle button, a text field that fills the remaining width, and a
 * send button; both buttons call the host activity, which must implement OnSendClickListener. The
 * toggle button is hidden when the fragment's tag equals the comment_tag string. For a reply,
 * CommentFrament stores the target Comment in the field's tag and sets a hint; clean resets the
 * text, tag and hint together.
 */
package com.telnevex.chuci.emoji;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telnevex.chuci.R;

public class KJEmojiFragment extends Fragment {
	private EditText editText;
	private Button flagButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast happens once, when the view is created; a host that does not implement
		// OnSendClickListener fails here.
		final OnSendClickListener listener = (OnSendClickListener) getActivity();
		LinearLayout layout = new LinearLayout(getActivity());
		flagButton = new Button(getActivity());
		flagButton.setText("工具栏");
		// 评论列表的输入栏没有返回工具栏的按钮
		flagButton.setVisibility(getString(R.string.comment_tag).equals(
				getTag()) ? View.GONE : View.VISIBLE);
		flagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickFlagButton();
			}
		});
		editText = new EditText(getActivity());
		Button sendButton = new Button(getActivity());
		sendButton.setText("发送");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickSendButton(editText.getText());
			}
		});
		layout.addView(flagButton);
		// Zero width with weight 1 makes the field take all the space the two buttons leave.
		layout.addView(editText, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(sendButton);
		return layout;
	}

	public EditText getEditText() {
		return editText;
	}

	public boolean isFlagButtonVisibility() {
		return flagButton.getVisibility() == View.VISIBLE;
	}

	public void clean() {
		editText.setText("");
		editText.setTag(null);
		editText.setHint(null);
	}
}
