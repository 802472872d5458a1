/*
 * Shows a pull-to-refresh list of apps for one genre id, the top apps when the id is 0, or the
 * results of a search text, chosen from the launching intent. initView wires the list, header and
 * footer, then refreshMode picks the mode and fills apps from the AppManager cache, and loadData
 * starts the network task that matches the mode. onNewIntent repeats readIntent, refreshMode and
 * loadData in that order. Each onResume refreshes download states through GenresLoadTask. Tapping
 * a row opens AppDetailActivity, and scrolling past the first row opens a one-time guide.
 */
package cn.ralravex.applestore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.buding.common.net.ApiRequest;
import cn.buding.common.net.NetworkUtil;
import cn.buding.common.util.StringUtil;
import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.config.IntentLauncher;
import cn.ralravex.applestore.download.DownloadManager;
import cn.ralravex.applestore.download.DownloadRequest;
import cn.ralravex.applestore.helper.PullRefreshHelper;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.helper.UmengAnalytics;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.GenreData;
import cn.ralravex.applestore.task.DetailExtraApiTask;
import cn.ralravex.applestore.task.GenreTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示应用分类的界面.
 */
public class GenresActivity extends BaseFrameActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * 显示GenresActivity的界面的三张模式.
	 */
	enum MODE {
		SEARCHBYGENERID, // 按照生成id查询
		SEARCHBYTEXT, // 按照搜索名字查询
		SEARCHTOPAPP;// 查询排行靠前的app
	}

	Context context;
	private View headerView;
	private int genreId;
	private PullToRefreshListView pullListView;
	private String genreName;
	ListView listView;
	private String searchText;
	GenresAppAdapter adapter;
	GenreTask currentTask;
	IntentLauncher intentLauncher;

	private boolean firstAccess = true;
	final List<ClassifyAppInfo> apps = new ArrayList<ClassifyAppInfo>();
	DownloadManager downloadManager;
	AppManager appManager;

	/**
	 * Keeps its previous value when a new intent carries neither a genre id nor a search text.
	 */
	private MODE mode = MODE.SEARCHBYGENERID;

	/**
	 * Search text overrides the genre name because it is read later: an intent carrying both ends
	 * with the search text as title and genreName. Absent extras become null or -1 and overwrite
	 * the old values, which onNewIntent relies on.
	 */
	private void readIntent(Intent intent) {
		if (intent != null) {
			// 优先按“标题”参数显示
			genreName = intent.getStringExtra("extra_gener_name");
			if (StringUtil.isNotEmpty(genreName)) {
				setTitle(genreName);
			}
			// 搜索
			searchText = intent.getStringExtra("extra_search_text");
			if (StringUtil.isNotEmpty(searchText)) {
				setTitle(searchText);
				genreName = searchText;
			}
			// 最后使用id
			genreId = intent.getIntExtra("extra_gener_id", -1);
		}
	}

	/**
	 * 当非Wifi网络时，提示用户“下载将消耗手机流量”.
	 */
	void showMobileDataDialog(final ClassifyAppInfo info) {
		// The "是" button passes the app to AppActionDialogListener, and the dialog is skipped
		// while the activity is finishing so it is never attached to a closing window.
		AlertDialog.Builder builder = new AlertDialog.Builder(GenresActivity.this);
		builder.setTitle("温馨提示").setIcon(android.R.drawable.ic_dialog_alert).setMessage("您正在使用移动网络，会消耗移动数据流量，是否继续下载？")
				.setNegativeButton("否", null).setPositiveButton("是", new AppActionDialogListener(this, info));
		if (!isFinishing()) {
			builder.create().show();
		}
	}

	/**
	 * Resets the row's progress, size and speed before starting the download, so the list shows a
	 * fresh download at zero; it also logs an analytics event and clears the "key_download_click"
	 * pref.
	 */
	void startDownload(ClassifyAppInfo info) {
		UmengAnalytics.trackEvent(context, "GLOBAL_DOWNLOAD");
		DownloadRequest request = new DownloadRequest(info.app_download, appManager.getDownloadDir());
		info.setState(5);
		info.setProgress(0);
		info.setProgressSize(0);
		info.setSpeed("0.00B/s");
		downloadManager.start(request, true);
		SharedPrefs.putBoolean(context, "key_download_click", false);
	}

	private void initView() {
		context = this;
		setBackgroundColorAll(getResources().getColor(R.color.theme_color_green));
		readIntent(getIntent());
		// 初始化标题栏
		addLeftIcon(R.id.back, R.drawable.ic_back_white).setOnClickListener(this);
		// titleContainer comes from the base class and may be null; tapping it scrolls the list
		// back to the top in onClick.
		if (titleContainer != null) {
			titleContainer.setOnClickListener(this);
		}
		intentLauncher = IntentLauncher.getInstance(context);
		appManager = AppManager.getInstance(this);
		downloadManager = DownloadManager.getInstance(this);

		// 初始化listView
		pullListView = (PullToRefreshListView) findViewById(R.id.lv_container);
		listView = pullListView.getRefreshableView();
		listView.setOnItemClickListener(this);
		// Registers this activity as the refresh listener, so a pull calls onRefresh, then reload,
		// then loadData.
		PullRefreshHelper.setupPullToRefresh(pullListView, this, null);

		// 界面头尾view
		View head = View.inflate(context, R.layout.list_item_head_genres, null);
		View foot = View.inflate(context, R.layout.list_item_foot_index, null);

		// 初始化adapter
		adapter = new GenresAppAdapter(this);
		listView.setAdapter(adapter);
		headerView = head.findViewById(R.id.ll_head);
		headerView.setOnClickListener(this);
		listView.addHeaderView(head);
		listView.addFooterView(foot);
		listView.setOnScrollListener(this);

		refreshMode();
		loadData();
	}

	/**
	 * 首次滑动列表时显示引导界面.
	 */
	private void showGuideIfFirst() {
		// The pref is read on every call; once it is written as false, the guide never opens
		// again.
		firstAccess = SharedPrefs.getBoolean(this, "pref_first_access", true);
		if (firstAccess) {
			SharedPrefs.putBoolean(this, "pref_first_access", false);
			Intent i = new Intent(this, GenreseGuideActivity.class);
			i.putExtra("extra_title", genreName);
			startActivity(i);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	private void refreshAppStates() {
		GenresLoadTask task = new GenresLoadTask(this, context);
		task.setCallback(new GenresNotifyCallback(this));
		task.execute();
	}

	/**
	 * 根据不同的数据来源确定搜索模式，并且是否显示头部view.
	 */
	private void refreshMode() {
		// A genre id wins over search text: id 0 gives SEARCHTOPAPP, any other id except -1 gives
		// SEARCHBYGENERID, and text is used only when the id is -1.
		apps.clear();
		if (genreId != -1) {
			mode = genreId == 0 ? MODE.SEARCHTOPAPP : MODE.SEARCHBYGENERID;
		} else if (StringUtil.isNotEmpty(searchText)) {
			mode = MODE.SEARCHBYTEXT;
		}
		// 如果是搜索，则不显示头部view
		if (mode == MODE.SEARCHBYTEXT) {
			// INVISIBLE hides the header but keeps its space in the list.
			headerView.setVisibility(View.INVISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			headerView.setVisibility(View.VISIBLE);
			fillAppsFromCache();
		}

	}

	/**
	 * Each cached app has its state refreshed against the saved apps before it is added; if the
	 * cache holds nothing at any level, apps stays empty and the adapter is still notified.
	 */
	private void fillAppsFromCache() {
		GenreData data = appManager.getGenre(genreId);
		List<ClassifyAppInfo> saved = appManager.getSavedApps();
		if (data != null && data.data != null && data.data.apps_info != null) {
			for (ClassifyAppInfo app : data.data.apps_info) {
				appManager.refreshState(app, saved);
				apps.add(app);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 根据查询模式加载数据.
	 */
	private void loadData() {
		switch (mode) {
			case SEARCHBYTEXT:
				searchApps();
				break;
			case SEARCHTOPAPP:
				loadTopApps();
				break;
			case SEARCHBYGENERID:
				loadGenreApps();
				break;
			default:
				break;
		}
	}

	/**
	 * 加载排行靠前的应用.
	 */
	private void loadTopApps() {
		ApiRequest request = ApiRequests.createTopApps();
		GenreTask task = new GenreTask(this, request);
		// The loading dialog shows only when nothing is listed yet, for example when the cache was
		// empty.
		task.setShowLoading(apps == null || apps.isEmpty());
		task.setCallback(new GenreLoadCallback(this, task));
		PullRefreshHelper.bindRefreshTask(task, pullListView, false);
		task.execute();
	}

	/**
	 * 搜索application.
	 */
	private void searchApps() {
		ApiRequest request = ApiRequests.createSearchApp(searchText);
		DetailExtraApiTask task = new DetailExtraApiTask(context, request);
		task.setCacheOptions(true, false);
		task.setCallback(new SearchResultCallback(this, task));
		PullRefreshHelper.bindRefreshTask(task, pullListView, false);
		task.execute();
	}

	/**
	 * 加载应用分类的应用.
	 */
	private void loadGenreApps() {
		// Only the genre load keeps its task in currentTask, so a previous genre request is
		// cancelled before a new one starts; top-app and search tasks are not tracked this way.
		if (currentTask != null) {
			currentTask.cancel();
		}
		ApiRequest request = ApiRequests.createGenreData(genreId);
		currentTask = new GenreTask(this, request);
		currentTask.setShowLoading(apps == null || apps.isEmpty());
		currentTask.setCallback(new GenreRefreshCallback(this));
		PullRefreshHelper.bindRefreshTask(currentTask, pullListView, false);
		currentTask.execute();
	}

	/**
	 * 检查网络联接.
	 * 
	 * @return 返回true表示网络畅通
	 */
	final boolean checkNetwork() {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.makeText(context, "哎呀，网络好像不太好，检查一下吧").show();
			return false;
		}
		return true;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		reload();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_genres;
	}

	protected void reload() {
		loadData();
	}

	@Override
	protected boolean isTransitionEnabled() {
		return true;
	}

	@Override
	protected int getExitAnimation() {
		return R.anim.slide_out_to_right;
	}

	@Override
	protected int getEnterAnimation() {
		return R.anim.slide_in_from_right;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_head:
				Intent intent = new Intent(this, ClassifyActivity.class);
				intent.putExtra("key_selected_classify_id", genreId);
				startActivity(intent);
				break;
			case R.id.title_container:
				// Scrolling to the top happens only when there are apps to show.
				if (!apps.isEmpty()) {
					listView.setSelection(0);;
				}
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header rows, so with one header, position 1 maps to adapter item
		// 0; the header itself has its own click listener.
		Object object = adapter.getItem(position - listView.getHeaderViewsCount());
		if (object instanceof ClassifyAppInfo) {
			ClassifyAppInfo info = (ClassifyAppInfo) object;
			Intent intent = new Intent();
			intent.putExtra("extra_app_model", info);
			intent.setClass(this, AppDetailActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// readIntent must update the fields before refreshMode picks the mode and loadData uses
		// it.
		readIntent(intent);
		refreshMode();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on the first start, right after initView.
		refreshAppStates();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// firstVisibleItem counts the header as 0, so values above 1 mean the header and the first
		// app row have scrolled off the top.
		if (firstVisibleItem > 1) {
			showGuideIfFirst();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
