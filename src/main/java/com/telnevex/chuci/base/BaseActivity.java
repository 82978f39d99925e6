/*
 * Base Activity that fixes the setup order inside onCreate: init, then initView, then initData. A
 * subclass must therefore call setContentView in init, before initView looks up views. It also
 * maps the action bar's home button to back navigation and keeps one reusable progress dialog.
 */
package com.telnevex.chuci.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public abstract class BaseActivity extends Activity implements
		View.OnClickListener {
	private ProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
		initView();
		initData();
	}

	protected void init(Bundle savedInstanceState) {
	}

	public abstract void initView();

	public abstract void initData();

	public FragmentManager getSupportFragmentManager() {
		return getFragmentManager();
	}

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The dialog is created on first use and reused afterwards, so repeated calls only change its
	 * message.
	 */
	public void showWaitDialog(int resId) {
		if (waitDialog == null) {
			waitDialog = new ProgressDialog(this);
		}
		waitDialog.setMessage(getString(resId));
		waitDialog.show();
	}

	public void hideWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}
}
