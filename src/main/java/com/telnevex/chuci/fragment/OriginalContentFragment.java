package com.telnevex.chuci.fragment;

import com.telnevex.chuci.base.CommonDetailFragment;

/**
 * Shows an original article's body from the activity's content extra; all behavior is inherited.
 */
public class OriginalContentFragment extends CommonDetailFragment {
}
