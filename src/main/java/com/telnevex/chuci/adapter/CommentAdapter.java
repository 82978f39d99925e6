/*
 * List adapter that draws each Comment as a row showing its user name, a block with the earlier
 * comments it quotes, and its text; rows are inflated once and then reused through convertView.
 */
package com.telnevex.chuci.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnevex.chuci.R;
import com.telnevex.chuci.bean.Comment;

public class CommentAdapter extends ArrayAdapter<Comment> {

	public CommentAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_comment, parent, false);
		}
		Comment comment = getItem(position);
		StringBuilder refers = new StringBuilder();
		// Each refer adds a title line and a body line, so two refers give four lines; the
		// trailing newline is trimmed below.
		for (Comment.Refer refer : comment.getRefers()) {
			refers.append(refer.getRefertitle()).append('\n')
					.append(refer.getReferbody()).append('\n');
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(comment
				.getUserName());
		TextView tvRefers = convertView.findViewById(R.id.tv_refers);
		tvRefers.setText(refers.toString().trim());
		// A comment with no refers leaves the builder empty, which hides the quote block entirely.
		tvRefers.setVisibility(refers.length() > 0 ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(comment
				.getContent());
		return convertView;
	}
}
