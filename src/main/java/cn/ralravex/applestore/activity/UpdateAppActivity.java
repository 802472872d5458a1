/*
 * Lists apps with pending updates and lets the user download them. fetchUpdates sends the
 * installed package list through a NoticeApiTask bound to pull-to-refresh; with no installed
 * packages it goes straight to showUpdatesOrRecommended. That method shows the cached updatable
 * apps, or an empty view with most-used app suggestions when there are none. pendingApps is
 * refilled by showUpdateList and walked by updateAll, and the adapter is notified after each
 * change. Every resume reloads app states through UpdateAppLoadTask.
 */
package cn.ralravex.applestore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.buding.common.net.ApiRequest;
import cn.buding.common.net.NetworkUtil;
import cn.buding.common.util.DisplayUtil;
import cn.buding.common.util.LogUtil;
import cn.buding.common.util.StringUtil;
import cn.buding.common.widget.AsyncImageView;
import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.config.IntentLauncher;
import cn.ralravex.applestore.config.UpdatableAppCache;
import cn.ralravex.applestore.download.DownloadManager;
import cn.ralravex.applestore.download.DownloadRequest;
import cn.ralravex.applestore.helper.PullRefreshHelper;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.helper.UmengAnalytics;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.MostUsedApp;
import cn.ralravex.applestore.task.NoticeApiTask;
import cn.ralravex.applestore.widget.LevelView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UpdateAppActivity extends BaseFrameActivity implements PullToRefreshBase.OnRefreshListener,
		AdapterView.OnItemClickListener {

	View scrollView;
	LinearLayout recommendContainer;

	private View container;
	private View emptyView;
	private TextView updateButton;
	private TextView tipsView;
	private PullToRefreshListView listView;
	private View searchView;

	Context context;
	IntentLauncher intentLauncher;

	UpdateAppAdapter appAdapter;
	ListView innerListView;
	
	UpdatableAppCache updatableAppCache;
	DownloadManager downloadManager;
	AppManager appManager;

	/**
	 * Raw list holding ClassifyAppInfo items, cast where it is read. Only showUpdateList adds to
	 * it.
	 */
	final List pendingApps = new ArrayList();

	private void showUpdateList(List apps) {
		// Null or empty input clears the list and redraws without changing visibility. Otherwise
		// each app's size is summed and its state refreshed against the saved apps before the app
		// is added.
		if (apps == null || apps.isEmpty()) {
			pendingApps.clear();
			appAdapter.notifyDataSetChanged();
			return;
		}

		container.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);

		pendingApps.clear();
		float totalSize = 0;
		List savedApps = appManager.getSavedApps();
		if (apps != null && !apps.isEmpty()) {
			for (ClassifyAppInfo appInfo : (List<ClassifyAppInfo>) apps) {
				totalSize += parseFileSize(appInfo.app_filesize);
				appManager.refreshStateWithUpdate(appInfo, savedApps, true);
				pendingApps.add(appInfo);
			}
		}
		
		// Two decimals: sizes "12.5M" and "3.25M" add up to 15.75, so the tips read "共 2 个应用，共
		// 15.75 M" with the count and size in red.
		String sizeStr = new DecimalFormat("##0.00").format(totalSize);
		String newTips = "共<font color='#ff0000'> " + apps.size() + " </font>个应用，共<font color='#ff0000'> " + sizeStr + " </font>M";
		
		tipsView.setText(Html.fromHtml(newTips));
		appAdapter.notifyDataSetChanged();
	}

	// drops the trailing unit character before parsing the number
	private float parseFileSize(String sizeStr) {
		// Empty input, a single character, or text that does not parse as a float all give 0. For
		// example "8.4M" gives 8.4, while "M" gives 0.
		float result = 0;
		if (!StringUtil.isEmpty(sizeStr)) {
			String text = sizeStr.substring(0, sizeStr.length() - 1);
			if (!StringUtil.isEmpty(text)) {
				try {
					result = Float.parseFloat(text);
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * "否" only dismisses the dialog, while "是" hands the chosen app to
	 * UpdateDownloadConfirmListener. The dialog is not shown while the activity is finishing.
	 */
	void showDownloadWarning(ClassifyAppInfo appInfo) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("温馨提示");
		build.setIcon(android.R.drawable.ic_dialog_alert);
		build.setMessage("您正在使用移动网络，会消耗移动数据流量，是否继续下载？");
		build.setNegativeButton("否", null);
		build.setPositiveButton("是", new UpdateDownloadConfirmListener(this, appInfo));
		if (!isFinishing()) {
			build.create().show();
		}
	}

	void startDownload(ClassifyAppInfo appInfo) {
		LogUtil.debug("doDownload..............." + appInfo.app_download);

		UmengAnalytics.trackEvent(context, "GLOBAL_DOWNLOAD");

		// The file goes into the app manager's download directory. The app is moved to state 5
		// with progress and speed zeroed before DownloadManager starts, and the download-click
		// preference is then cleared.
		DownloadRequest request = new DownloadRequest(appInfo.app_download, appManager.getDownloadDir());
		appInfo.setState(5);
		appInfo.setProgress(0);
		appInfo.setProgressSize(0);
		appInfo.setSpeed("0.00B/s");
		downloadManager.start(request, true);
		SharedPrefs.putBoolean(context, "key_download_click", false);
	}

	private void initBaseLayout() {
		setTitle("应用升级");
		setBackgroundColorAll(getResources().getColor(R.color.theme_color_light_blue));
		addLeftIcon(R.id.back, R.drawable.ic_back_white).setOnClickListener(this);

		context = this;
		// Singletons are fetched before fetchUpdates runs at the end. That call may reach
		// showUpdatesOrRecommended, which reads these fields and the views found below.
		intentLauncher = IntentLauncher.getInstance(context);
		updatableAppCache = UpdatableAppCache.getInstance(context);
		appManager = AppManager.getInstance(context);
		downloadManager = DownloadManager.getInstance(context);

		tipsView = (TextView) findViewById(R.id.tv_tips);
		updateButton = (TextView) findViewById(R.id.tv_update);
		container = (View) findViewById(R.id.ll_container);
		listView = (PullToRefreshListView) findViewById(R.id.lv_container);
		innerListView = listView.getRefreshableView();
		
		View footerView = View.inflate(context, R.layout.list_item_foot_index, null);
		footerView.setBackgroundColor(getResources().getColor(R.color.theme_color_light_blue));
		// The footer is added before setAdapter, which older ListView versions require.
		innerListView.addFooterView(footerView);
		
		appAdapter = new UpdateAppAdapter(this);
		innerListView.setAdapter(appAdapter);
		innerListView.setOnItemClickListener(this);
		PullRefreshHelper.setupPullToRefresh(listView, this, null);

		emptyView = (View) findViewById(R.id.fl_no_app);
		recommendContainer = (LinearLayout) findViewById(R.id.ll_bar_container);
		scrollView = (View) findViewById(R.id.scrollview);
		searchView = (View) findViewById(R.id.tv_to_search);

		searchView.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		
		fetchUpdates();
	}

	final void showUpdatesOrRecommended() {
		// Reads the cache, not the network. A null most-used result or one without data hides the
		// suggestion area.
		List updateList = updatableAppCache.getUpdatableApps();

		if (updateList != null && !updateList.isEmpty()) {
			showUpdateList(updateList);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);

			MostUsedApp mostUsed = appManager.getMostUsed();

			if (mostUsed == null || mostUsed.data == null) {
				scrollView.setVisibility(View.GONE);
			} else {
				scrollView.setVisibility(View.VISIBLE);

				// Old entries are removed first, so repeated calls do not stack duplicate
				// suggestions.
				recommendContainer.removeAllViews();
				for (ClassifyAppInfo appInfo : mostUsed.data) {
					View iconWarper = View.inflate(context, R.layout.view_recommend_app, null);
					AsyncImageView iconView = (AsyncImageView) iconWarper.findViewById(R.id.iv_icon);
					LevelView levelView = (LevelView) iconWarper.findViewById(R.id.lv_level);
					TextView nameView = (TextView) iconWarper.findViewById(R.id.tv_app_name);

					iconView.setImageUrlAndLoad(appInfo.app_icon);
					levelView.setAppLevel((float) appInfo.app_rating);
					nameView.setText(appInfo.app_name);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Density times 20 converts 20 dp to pixels; at density 3.0 each side margin
					// is 60 px.
					layoutParams.leftMargin = (int) (DisplayUtil.getDensity(context) * 20);
					layoutParams.rightMargin = (int) (DisplayUtil.getDensity(context) * 20);

					iconWarper.setOnClickListener(new UpdateAppItemClickListener(this, appInfo));

					recommendContainer.addView(iconWarper, layoutParams);
				}
			}
		}
	}

	private void fetchUpdates() {
		List installedApps = AppManager.getInstance(this).getInstalledPackages();
		if (installedApps != null && !installedApps.isEmpty()) {
			ApiRequest request = ApiRequests.createAppUpdateInfo(installedApps);
			NoticeApiTask task = new NoticeApiTask(this, request);
			// The progress indicator appears only while nothing is listed yet. Refreshes that
			// start with items already listed run without it.
			task.setShowProgress(pendingApps == null || pendingApps.isEmpty());
			task.setCallback(new UpdateDataCallback(this, task));
			PullRefreshHelper.bindRefreshTask(task, listView, false);
			task.execute();
		} else {
			showUpdatesOrRecommended();
		}
	}
	
	private void refreshAppStates() {
		UpdateAppLoadTask loadTask = new UpdateAppLoadTask(this, context);
		loadTask.setCallback(new UpdateRefreshCallback(this));
		loadTask.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header views are subtracted to map the list position onto the adapter. Only
		// ClassifyAppInfo items open the detail screen, marked as an update.
		Object item = appAdapter.getItem(position - innerListView.getHeaderViewsCount());
		if (item instanceof ClassifyAppInfo) {
			ClassifyAppInfo appInfo = (ClassifyAppInfo) item;
			Intent intent = new Intent();
			intent.putExtra("extra_app_model", appInfo);
			intent.putExtra("extra_update_app_model", true);
			intent.setClass(this, AppDetailActivity.class);
			startActivity(intent);
		}
	}

	void updateAll() {
		// Apps already in state 5 or 6 are skipped. State 4 resumes its existing download, and any
		// other state restarts from zero in the download directory. Each changed app's state is
		// saved, and the adapter redraws once at the end.
		for (ClassifyAppInfo appInfo : (List<ClassifyAppInfo>) pendingApps) {
			if (appInfo.state != 5 && appInfo.state != 6) {
				if (appInfo.state == 4) {
					appInfo.setState(5);
					downloadManager.resume(appInfo.app_download);
				} else {
					appInfo.setState(5);
					appInfo.setProgress(0);
					appInfo.setProgressSize(0);
					appInfo.setSpeed("0.00B/s");
					appInfo.setState_text(appManager.getStateText(5));
					DownloadRequest request = new DownloadRequest(appInfo.app_download, appManager.getDownloadDir());
					downloadManager.start(request, true);
				}
				appManager.saveAppState(appInfo);
			}
		}
		if (appAdapter != null) {
			appAdapter.notifyDataSetChanged();
		}
	}

	final boolean checkNetwork() {
		// Shows a toast and returns false when no network is available, otherwise returns true.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.makeText(this, "哎呀，网络好像不太好，检查一下吧").show();
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseLayout();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_app_update;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// App states are reloaded on every return to the foreground through UpdateAppLoadTask and
		// UpdateRefreshCallback.
		refreshAppStates();
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Pull-to-refresh repeats the same server query as the first load.
		fetchUpdates();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_to_search:
			startActivity(new Intent(this, SearchActivity.class));
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
			break;
		case R.id.tv_update:
			updateAll();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

}
