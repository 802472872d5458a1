/*
 * Login screen that signs in through WeixinAuth. The helper is registered when the layout is built
 * and unregistered in onDestroy. Tapping the login image starts a login whose result goes to
 * WeixinLoginListener.
 */
package cn.ralravex.applestore.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.helper.WeixinAuth;

public class WeixinLoginActivity extends BaseFrameActivity {

	Context context;
	private View loginButton;
	WeixinAuth weixinHelper;
	Handler handler;

	private void initBaseLayout() {
		addLeftIcon(R.id.back, R.drawable.ic_back_white).setOnClickListener(this);
		setTitle("登录");
		setBackgroundColorAll(getResources().getColor(R.color.theme_color_green));

		handler = new Handler();
		// Created and registered during onCreate, before any click can reach startLogin.
		weixinHelper = new WeixinAuth(this);
		weixinHelper.register();

		context = this;
		loginButton = findViewById(R.id.iv_login);
		loginButton.setOnClickListener(this);
	}

	private void startLogin() {
		weixinHelper.login(new WeixinLoginListener(this));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_weixin_login;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_login:
			startLogin();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the register call made in initBaseLayout.
		weixinHelper.unregister();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

}
