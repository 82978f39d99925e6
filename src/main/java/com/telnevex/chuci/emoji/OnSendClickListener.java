/*
 * Callback contract for two button clicks; only the send click receives the editable text.
 */
package com.telnevex.chuci.emoji;

import android.text.Editable;

public interface OnSendClickListener {
	void onClickSendButton(Editable text);

	void onClickFlagButton();
}
