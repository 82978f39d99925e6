/*
 * Login screen that signs in with the typed username and password. On success it returns RESULT_OK
 * to the screen that started it for a result. On failure it stays open and shows a toast.
 */
package com.telnevex.chuci.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.telnevex.chuci.R;
import com.telnevex.chuci.base.BaseActivity;
import com.telnevex.chuci.bean.User;

public class LoginActivity extends BaseActivity {
	private EditText etUsername, etPassword;

	@Override
	protected void init(Bundle bundle) {
		// The layout is set in init because BaseActivity calls init before initView looks up the
		// views.
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initView() {
		etUsername = findViewById(R.id.et_username);
		etPassword = findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		User user = new User();
		// The username is trimmed; the password is kept exactly as typed.
		user.setUsername(etUsername.getText().toString().trim());
		user.setPassword(etPassword.getText().toString());
		user.login(this, new SaveListener() {
			@Override
			public void onSuccess() {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(LoginActivity.this, "登录失败，请输入用户名",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
