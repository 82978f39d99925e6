package com.telnevex.chuci.fragment;

import com.telnevex.chuci.AppContext;
import com.telnevex.chuci.activity.DetailActivity;
import com.telnevex.chuci.base.CommonDetailFragment;
import com.telnevex.chuci.mode.Poem;

/**
 * Shows a poem loaded from the local database by the host activity's poem id: the bracketed title,
 * a blank line, then the text.
 */
public class PoemContentFragment extends CommonDetailFragment {

	@Override
	protected String getContent() {
		Poem poem = AppContext.getDbManager().getPoemById(
				((DetailActivity) getActivity()).getPoemId());
		return poem.getFormatTitle() + "\n\n" + poem.getContent();
	}
}
