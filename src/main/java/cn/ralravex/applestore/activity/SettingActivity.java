/*
 * Builds the settings screen, where four check boxes mirror AppSettings flags and each toggle
 * writes straight back through onCheckedChanged, matched by view id. Clicks open the about page,
 * run a version-check task whose callback gets this activity and the task, or log out and close
 * the screen. The logout row is visible only while UserSession reports a logged-in user.
 */
package cn.ralravex.applestore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.buding.common.util.StringUtil;
import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.config.AppSettings;
import cn.ralravex.applestore.helper.UserSession;
import cn.ralravex.applestore.task.VersionApiTask;
import cn.ralravex.applestore.widget.UpdateDialog;

public class SettingActivity extends BaseFrameActivity implements CompoundButton.OnCheckedChangeListener {

	private TextView apkPathView;
	private View aboutView;
	private CheckBox download2gCheckBox;
	private CheckBox deleteApkCheckBox;
	private View loginOutView;
	private CheckBox noticeCheckBox;
	private CheckBox autoUpdateCheckBox;
	private View updateView;

	private AppSettings settings;
	
	/**
	 * An empty server message falls back to a fixed default text. show() is skipped while the
	 * activity is finishing, so no dialog window is attached to a screen that is going away.
	 */
	void showUpgradeDialog(String url, String msg) {
		UpdateDialog upgDialog = new UpdateDialog(this);
		upgDialog.setMessage(StringUtil.isEmpty(msg) ? "点击下载升级到最新版本" : msg);
		upgDialog.setInstallUrl(url);
		if (!isFinishing()) {
			upgDialog.show();
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_setting;
	}

	private void initBaseLayout() {
		// Loaded first because the check box states set below read from it.
		settings = AppSettings.getInstance(this);

		setBackgroundColorAll(getResources().getColor(R.color.theme_color_dark_yellow));
		setTitle("设置");
		addLeftIcon(R.id.back, R.drawable.ic_back_white).setOnClickListener(this);

		download2gCheckBox = (CheckBox) findViewById(R.id.cb_2g_download);
		deleteApkCheckBox = (CheckBox) findViewById(R.id.cb_delete_apk);
		noticeCheckBox = (CheckBox) findViewById(R.id.cb_notice);
		autoUpdateCheckBox = (CheckBox) findViewById(R.id.cb_update);
		updateView = findViewById(R.id.tv_update);
		aboutView = findViewById(R.id.tv_about);
		loginOutView = findViewById(R.id.tv_login_out);
		apkPathView = (TextView) findViewById(R.id.tv_apk_path);

		apkPathView.setText(AppManager.getInstance(this).getDownloadDir());

		// Saved states are applied before the listeners are attached, so restoring them does not
		// fire onCheckedChanged and write the same values back.
		download2gCheckBox.setChecked(settings.isDownloadOver2g());
		deleteApkCheckBox.setChecked(settings.isDeleteApk());
		noticeCheckBox.setChecked(settings.isNotice());
		autoUpdateCheckBox.setChecked(settings.isAppUpdate());

		autoUpdateCheckBox.setOnCheckedChangeListener(this);
		download2gCheckBox.setOnCheckedChangeListener(this);
		deleteApkCheckBox.setOnCheckedChangeListener(this);
		noticeCheckBox.setOnCheckedChangeListener(this);
		
		updateView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		loginOutView.setOnClickListener(this);
		
		boolean loggedIn = UserSession.getInstance(this).isLoggedIn(this);
		loginOutView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseLayout();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Ids without a case are ignored, so a new check box needs its own case to be persisted.
		switch (button.getId()) {
		case R.id.cb_notice:
			settings.setNotice(checked);
			break;
		case R.id.cb_2g_download:
			settings.setDownloadOver2g(checked);
			break;
		case R.id.cb_update:
			settings.setAppUpdate(checked);
			break;
		case R.id.cb_delete_apk:
			settings.setDeleteApk(checked);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_about:
			openActivity(AboutActivity.class);
			break;
		case R.id.tv_update:
			checkForUpdate();
			break;
		// The session is cleared before the toast, and finish() then returns the user to the
		// previous screen.
		case R.id.tv_login_out:
			UserSession.getInstance(this).logout();
			ToastUtil.makeText(this, "退出成功").show();
			finish();
			break;
		default:
			// Other ids, such as the back icon added in initBaseLayout, go to the base class
			// handler.
			super.onClick(view);
			break;
		}
	}
	
	private void checkForUpdate() {
		// The progress indicator is shown while the request runs. VersionCheckCallback receives
		// both this activity and the task.
		final VersionApiTask task = new VersionApiTask(this, ApiRequests.createCheckNewVersion());
		task.setShowProgress(true);
		task.setCallback(new VersionCheckCallback(this, task));
		task.execute();
	}

	public void openActivity(Class<?> targetClass) {
		Intent intent = new Intent(this, targetClass);
		startActivity(intent);
	}
}
