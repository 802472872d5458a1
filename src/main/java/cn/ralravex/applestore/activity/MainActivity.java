/*
 * Runs the store's home screen: a pull-to-refresh list of apps grouped by category, plus a
 * right-side drawer with the user's profile, favorites, downloads, updates, help and settings.
 * initViews wires every view to this activity as click listener, shows the cached index at once,
 * then loadData starts the network tasks whose listeners write back into indexData and the badge
 * preferences. bindIndexData turns indexData into classifyIds and classifyApps, which
 * ClassifyListAdapter reads. onResume calls refreshIndex and onPause pauses the downloads of every
 * listed app.
 */
package cn.ralravex.applestore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.buding.common.net.ApiRequest;
import cn.buding.common.net.NetworkUtil;
import cn.buding.common.util.DisplayUtil;
import cn.buding.common.util.StringUtil;
import cn.buding.common.widget.AsyncImageView;
import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.download.DownloadManager;
import cn.ralravex.applestore.download.DownloadRequest;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.config.AppSettings;
import cn.ralravex.applestore.config.IntentLauncher;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.IndexApp;
import cn.ralravex.applestore.model.User;
import cn.ralravex.applestore.task.CategoryApiTask;
import cn.ralravex.applestore.task.FeedbackApiTask;
import cn.ralravex.applestore.task.NoticeApiTask;
import cn.ralravex.applestore.task.UpdateApiTask;
import cn.ralravex.applestore.task.VersionApiTask;
import cn.ralravex.applestore.helper.PullRefreshHelper;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.helper.UmengAnalytics;
import cn.ralravex.applestore.helper.UserSession;
import cn.ralravex.applestore.widget.UpdateDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks for the header, drawer and tips through onClick, list rows through onItemClick,
 * and pull-down refreshes through onRefresh.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	Context context;
	private DrawerLayout drawerLayout;
	private AsyncImageView homeImage;
	private TextView nicknameText;
	private AsyncImageView headImage;
	ListView listView;
	private View drawerRight;
	private View searchView;
	private View favoriteLayout;
	private View downloadLayout;
	private View appManagerView;
	private View helpView;
	private View settingView;
	private View divider;
	private View appUpdateLayout;
	private View classifyTip;
	private View moreTip;
	View appUpdateIcon;
	View favoriteUpdateIcon;
	private View downloadIcon;
	
	private ViewGroup moreContainer;
	private ViewGroup classifyContainer;

	/**
	 * Cached from the session by refreshUserState and read by the click handlers to choose between
	 * opening a screen and sending the user to login.
	 */
	private boolean loggedIn;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * never exits.
	 */
	private long lastBackPressTime;

	AppManager appDataManager;
	DownloadManager downloadManager;
	IntentLauncher intentLauncher;

	ClassifyListAdapter adapter;

	IndexApp indexData;
	private PullToRefreshListView pullRefreshList;

	/**
	 * Category ids in the order they first appear in the index, with no duplicates; the adapter
	 * uses them to order the groups.
	 */
	List classifyIds = new ArrayList<Integer>();
	/**
	 * Maps each category id to its app array; a later entry with the same id replaces the earlier
	 * array.
	 */
	SparseArray classifyApps = new SparseArray<ClassifyAppInfo[]>();
	/**
	 * True until the user has stepped through both tips, and persisted under key_first_in.
	 */
	private boolean firstIn = true;


	/**
	 * Asks for confirmation before downloading over mobile data; "No" just closes the dialog, and
	 * "Yes" hands the app to MainDownloadConfirmListener.
	 */
	void showDownloadConfirm(final ClassifyAppInfo app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("您正在使用移动网络，会消耗移动数据流量，是否继续下载？");
		builder.setNegativeButton("否", null);
		builder.setPositiveButton("是", new MainDownloadConfirmListener(this, app));
		// A dialog is shown only while the activity is not finishing, so it is never attached to a
		// window that is going away.
		if (!isFinishing())
			builder.create().show();
	}
	
	private void openActivity(Class clazz) {
		Intent i = new Intent();
		i.setClass(this, clazz);
		this.startActivity(i);
	}

	/**
	 * An empty description is replaced by a default prompt to download the upgrade.
	 */
	void showUpgradeDialog(String url, String desc) {
		final UpdateDialog dialog = new UpdateDialog(context);
		String msg = StringUtil.isEmpty(desc) ? "点击下载升级到最新版本" : desc;
		dialog.setMessage(msg);
		dialog.setInstallUrl(url);
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * Resets the app's progress fields before the manager starts, so the list does not show stale
	 * progress from an earlier attempt.
	 */
	final void startDownload(ClassifyAppInfo app) {
		UmengAnalytics.trackEvent(context, "GLOBAL_DOWNLOAD");
		final DownloadRequest request = new DownloadRequest(app.app_download, appDataManager.getDownloadDir());
		app.setState(5);
		app.setProgress(0);
		app.setProgressSize(0);
		app.setSpeed("0.00B/s");
		downloadManager.start(request, true);
		// Writing false here makes refreshUserState, called next, show the download badge until
		// the user opens the download screen.
		SharedPrefs.putBoolean(context, "key_download_click", false);
		refreshUserState();
	}

	private void initViews() {
		// context must be set first, because the singletons and preference reads below all use it.
		context = this;
		firstIn = SharedPrefs.getBoolean(context, "key_first_in", true);

		intentLauncher = IntentLauncher.getInstance(context);
		appDataManager = AppManager.getInstance(context);
		downloadManager = DownloadManager.getInstance(context);

		searchView = findViewById(R.id.iv_search);
		homeImage = (AsyncImageView) findViewById(R.id.iv_home);
		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		headImage = (AsyncImageView) findViewById(R.id.head);
		favoriteLayout = findViewById(R.id.ll_favorite);
		favoriteUpdateIcon = findViewById(R.id.iv_favorite_update);
		downloadLayout = findViewById(R.id.ll_download);
		downloadIcon = findViewById(R.id.iv_download);
		appManagerView = findViewById(R.id.tv_app_manager);
		helpView = findViewById(R.id.tv_help);
		settingView = findViewById(R.id.tv_setting);
		classifyTip = findViewById(R.id.fl_classify_tip);
		moreTip = findViewById(R.id.fl_more_tip);
		drawerRight = findViewById(R.id.ll_drawer_right);
		appUpdateLayout = findViewById(R.id.ll_app_update);
		divider = findViewById(R.id.divider);
		appUpdateIcon = findViewById(R.id.iv_app_update);

		moreContainer = (ViewGroup) findViewById(R.id.fl_more_container);
		classifyContainer = (ViewGroup) findViewById(R.id.fl_classify_container);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.lv_container);

		// Headers and footers go on the inner ListView, not on the pull-to-refresh wrapper.
		listView = pullRefreshList.getRefreshableView();

		View headview = View.inflate(context, R.layout.list_item_head_index, null);
		headview.findViewById(R.id.ll_head).setOnClickListener(this);
		View footview = View.inflate(context, R.layout.list_item_foot_index, null);

		listView.addHeaderView(headview);
		listView.addFooterView(footview);
		listView.setOnItemClickListener(this);

		classifyTip.setOnClickListener(this);
		moreTip.setOnClickListener(this);
		homeImage.setOnClickListener(this);
		searchView.setOnClickListener(this);
		favoriteLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		appManagerView.setOnClickListener(this);
		helpView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		appUpdateLayout.setOnClickListener(this);
		headImage.setOnClickListener(this);
		headImage.setImageResource(R.drawable.ic_head_image);
		homeImage.setImageResource(R.drawable.ic_home);
		drawerRight.setOnClickListener(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		divider.setVisibility(isTabletLayout() ? View.VISIBLE : View.GONE);

		// The cached index is bound before loadData runs, so the list has content while the
		// network request is in flight.
		indexData = appDataManager.getIndexApp();

		PullRefreshHelper.setupPullToRefresh(pullRefreshList, this, null);

		appDataManager.applyStatesToIndex(indexData);
		bindIndexData();
		loadData();
		
		boolean isTablet = isTabletLayout();
		float density = DisplayUtil.getDensity(context);
		// Container heights are dp values scaled to pixels and truncated by the cast; at density
		// 2.0 a phone gets 434 and 252 px, a tablet 514 and 332 px.
		int moreContainerHeight = isTablet ? (int) (257 * density) : (int) (217 * density);
		int classifyContainerHeight = isTablet ? (int) (166 * density) : (int) (126 * density);

		ViewGroup.LayoutParams moreLp = moreContainer.getLayoutParams();
		moreLp.height = moreContainerHeight;
		moreContainer.setLayoutParams(moreLp);

		ViewGroup.LayoutParams classifyLp = classifyContainer.getLayoutParams();
		classifyLp.height = classifyContainerHeight;
		classifyContainer.setLayoutParams(classifyLp);
	}

	// Tablet: the smallest screen side is at least 600dp.
	private boolean isTabletLayout() {
		return getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * Each call starts its own asynchronous task, so the results may arrive in any order.
	 */
	private void loadData() {
		loadIndex();
		refreshUser();
		checkVersion();
		checkFavoriteUpdate();
		checkAppUpdates();
		appDataManager.loadMostUsedApps();
	}

	private void checkAppUpdates() {
		AppManager appManager = AppManager.getInstance(this);
		List installedList = appManager.getInstalledPackages();
		AppSettings appSettings = AppSettings.getInstance(context);
		boolean updateEnabled = appSettings.isAppUpdate();
		// The check runs only when there are installed packages to report and app-update checking
		// is enabled in settings.
		if (installedList != null && !installedList.isEmpty() && updateEnabled) {
			// Stores the day of the year when the tips were last shown; a stored -1 forces the
			// check.
			int lastTipsDay = SharedPrefs.getInt(context, "key_show_update_tips");
			Calendar calendar = Calendar.getInstance();
			int today = calendar.get(Calendar.DAY_OF_YEAR);
			// update tips are shown at most once per day
			boolean needUpdateTips = lastTipsDay == today ? false : true;
			if (lastTipsDay == -1)
				needUpdateTips = true;
			if (needUpdateTips) {
				ApiRequest request = ApiRequests.createAppUpdateInfo(installedList);
				NoticeApiTask task = new NoticeApiTask(this, request);
				// needUpdateTips is always true at this point; the callback also receives today,
				// the day value it can store.
				task.setCallback(new AppUpdateCallback(this, task, needUpdateTips, today));
				task.execute();
			}
		}
	}

	private void checkFavoriteUpdate() {
		// Favorite updates are checked only for a logged-in user.
		if (UserSession.getInstance(context).isLoggedIn(context)) {
			FeedbackApiTask task = new FeedbackApiTask(context, ApiRequests.createCheckMyFavUpdate());
			task.setListener(new FavCheckListener(this, task));
			task.execute();
		}
	}

	private void checkVersion() {
		long updateTime = SharedPrefs.getLong(this, "key_update_time");
		// check for a new version at most once a day
		if (System.currentTimeMillis() - updateTime < DateUtils.DAY_IN_MILLIS)
			return;
		VersionApiTask task = new VersionApiTask(this, ApiRequests.createCheckNewVersion());
		task.setForceRemote(true);
		task.setListener(new VersionCheckListener(this, task));
		task.execute();
	}

	private void refreshUser() {
		UserSession session = UserSession.getInstance(context);
		// Logs in again with the secret held by the session on every loadData, so the profile can
		// be refreshed from the server.
		UpdateApiTask task = new UpdateApiTask(context, ApiRequests.createLogin(session.getWeixinSecret()));
		task.setListener(new UserLoginListener(this, task));
		task.execute();
	}

	/**
	 * The header and badges are always refreshed, but the list task runs only once some index data
	 * exists.
	 */
	final void refreshIndex() {
		refreshUserState();
		if (indexData == null)
			return;
		RefreshIndexTask task = new RefreshIndexTask(this, context);
		task.setListener(new MainRefreshListener(this));
		task.execute();
	}

	final void refreshUserState() {
		UserSession session = UserSession.getInstance(context);
		User user = session.getUser();
		// The name and photo come from the session's user object, while loggedIn comes from
		// session.isLoggedIn; these are two separate checks.
		if (user != null && !user.isEmpty()) {
			String headPhoto = user.data.headimgurl;
			String nickname = user.data.nickname;
			if (StringUtil.isNotEmpty(nickname)) {
				nicknameText.setText(nickname);
			}
			homeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			headImage.setImageUrlAndLoad(headPhoto);
			homeImage.setImageUrlAndLoad(headPhoto);
		} else {
			homeImage.setScaleType(ImageView.ScaleType.CENTER);
			nicknameText.setText("未登录");
			// An empty URL is passed when no user is known, and CENTER scaling is set for the home
			// image in that case.
			headImage.setImageUrlAndLoad("");
			homeImage.setImageUrlAndLoad("");
		}
		loggedIn = session.isLoggedIn(context);

		// Each badge flag defaults to true, so a badge stays hidden until code stores false;
		// INVISIBLE keeps the badge's layout space.
		boolean isFavClicked = SharedPrefs.getBoolean(context, "key_fav_click", true);
		favoriteUpdateIcon
				.setVisibility(isFavClicked ? View.INVISIBLE : View.VISIBLE);
		
		boolean isDownloadClicked = SharedPrefs.getBoolean(context, "key_download_click", true);
		downloadIcon
				.setVisibility(isDownloadClicked ? View.INVISIBLE : View.VISIBLE);

		boolean isUpdateClicked = SharedPrefs.getBoolean(context, "key_update_click", true);
		appUpdateIcon
				.setVisibility(isUpdateClicked ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		loadIndex();
	}

	private void loadIndex() {
		CategoryApiTask task = new CategoryApiTask(this, ApiRequests.createIndex());
		// The cache is used only when nothing is loaded yet, so a pull-down refresh with data on
		// screen always asks the network.
		task.setUseCache(indexData == null);
		task.setListener(new IndexAppListener(this, task));
		task.execute();
		// Links the refresh indicator to the task so the spinner follows the request.
		PullRefreshHelper.bindRefreshTask(task, pullRefreshList, false);
	}

	final void bindIndexData() {
		if (indexData == null || indexData.data == null)
			return;
		// Both collections are rebuilt from scratch, so ids that vanish from the new index also
		// vanish from the list.
		classifyIds.clear();
		classifyApps.clear();
		IndexApp.Classify[] apps = indexData.data;
		for (int i = 0; i < apps.length; i++) {
			Integer classifyId = apps[i].getGenre_id();
			// Duplicates keep their first position but take the latest apps; genres 3, 7, 3 give
			// ids [3, 7], with id 3 holding the third entry's apps.
			if (!classifyIds.contains(classifyId)) {
				classifyIds.add(classifyId);
			}
			classifyApps.put(classifyId, apps[i].apps_info);
		}
		// The adapter is created once; later binds only notify it, because it reads the shared
		// collections directly.
		if (adapter == null) {
			adapter = new ClassifyListAdapter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// The first-run tip sequence starts with the category tip; onClick then moves it to the
		// second tip.
		if (firstIn) {
			classifyTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false and shows a toast when no network is available, so callers can stop early.
	 */
	final boolean checkNetwork() {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.makeText(context, "哎呀，网络好像不太好，检查一下吧").show();
			return false;
		}
		return true;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_main;
	}

	@Override
	protected int getEnterAnimation() {
		return R.anim.slide_in_from_bottom;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 comes from the favorites click while logged out; favorites open only if
		// the login screen returned OK and the session is now logged in.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				UserSession session = UserSession.getInstance(context);
				if (session.isLoggedIn(this)) {
					Intent intent = new Intent(this, MyFavoriteActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; otherwise two presses within 2000 ms are needed to
		// exit.
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
			drawerLayout.closeDrawers();
		else {
			long now = System.currentTimeMillis();
			// With a press at t=0 that shows the toast, a press at 1500 ms exits, while a press at
			// 2500 ms only resets the timer and shows the toast again.
			if (now - lastBackPressTime < 2 * 1000) {
				super.onBackPressed();
			} else {
				lastBackPressTime = now;
				ToastUtil.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The header, search and list clicks are ignored while the drawer is open, so taps on the
		// content behind it do nothing.
		case R.id.ll_head:
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
				return;
			UmengAnalytics.trackEvent(context, "INDEX_ALL_CLASSIFY");
			openClassify();
			break;

		case R.id.iv_search:
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
				return;
			UmengAnalytics.trackEvent(context, "INDEX_SEARCH");
			startActivity(new Intent(this, SearchActivity.class));
			overridePendingTransition(getEnterAnimation(), R.anim.fade_out);
			break;

		case R.id.iv_home:
			UmengAnalytics.trackEvent(context, "INDEX_ACCOUNT");
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
			break;
			
		case R.id.head:
			UmengAnalytics.trackEvent(context, "INDEX_HEAD");
			if (!loggedIn)
				this.startActivity(new Intent(this, WeixinLoginActivity.class));
			break;

		case R.id.ll_favorite:
			UmengAnalytics.trackEvent(context, "INDEX_FAVORITE");
			if (loggedIn) {
				this.startActivity(new Intent(this, MyFavoriteActivity.class));
				// Marking the badge as seen hides it on the next refreshUserState, which runs from
				// onResume.
				SharedPrefs.putBoolean(context, "key_fav_click", true);
			} else {
				Intent intent = new Intent(this, WeixinLoginActivity.class);
				// Opens login for result with code 100, which onActivityResult handles.
				this.startActivityForResult(intent, 100);
				ToastUtil.makeText(context, "请先登录").show();
			}
			break;

		case R.id.ll_download:
			UmengAnalytics.trackEvent(context, "INDEX_DOWNLOAD_MANAGER");
			startActivity(new Intent(this, MyDownloadActivity.class));
			SharedPrefs.putBoolean(context, "key_download_click", true);
			break;

		case R.id.tv_app_manager:
			UmengAnalytics.trackEvent(context, "INDEX_APP_MANAGER");
			openActivity(AppManagerActivity.class);
			break;

		case R.id.ll_app_update:
			UmengAnalytics.trackEvent(context, "INDEX_UPDATE");
			openActivity(UpdateAppActivity.class);
			SharedPrefs.putBoolean(context, "key_update_click", true);
			break;

		case R.id.tv_help:
			UmengAnalytics.trackEvent(context, "INDEX_HELP");
			openHelp();
			break;

		case R.id.tv_setting:
			UmengAnalytics.trackEvent(context, "INDEX_SETTING");
			openActivity(SettingActivity.class);
			break;

		// The first tip hands over to the second, and only dismissing the second ends the
		// first-run sequence for good.
		case R.id.fl_classify_tip:
			classifyTip.setVisibility(View.GONE);
			moreTip.setVisibility(View.VISIBLE);
			break;

		case R.id.fl_more_tip:
			moreTip.setVisibility(View.GONE);
			SharedPrefs.putBoolean(context, "key_first_in", false);
			firstIn = false;
			break;

		default:
			// Any other view id is passed to BaseActivity's handler.
			super.onClick(view);
		}
	}

	private void openClassify() {
		Intent intent = new Intent();
		// CLEAR_TOP together with SINGLE_TOP reuses an existing category screen in the task and
		// clears the screens above it, rather than stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(this, ClassifyActivity.class);
		startActivity(intent);
	}

	private void openHelp() {
		Intent intent = new Intent();
		intent.setClass(this, WebViewActivity.class);
		intent.putExtra("extra_url", "http://store.example/index.php/page/help");
		intent.putExtra("extra_title", "帮助");
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
			return;
		// List positions count the header view, so with one header position 1 maps to adapter item
		// 0.
		int realPos = position - listView.getHeaderViewsCount();
		Object data = adapter.getItem(realPos);
		// Only app rows open the detail screen; other items returned by the adapter are ignored.
		if (data instanceof ClassifyAppInfo) {
			ClassifyAppInfo app = (ClassifyAppInfo) data;
			Intent intent = new Intent();
			intent.putExtra("extra_app_model", app);
			intent.setClass(this, AppDetailActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the download of every app in every category while the screen is not visible,
		// skipping null arrays and entries.
		if (classifyApps == null || classifyApps.size() == 0)
			return;
		for (int i = 0; i < classifyApps.size(); i++) {
			ClassifyAppInfo[] apps = (ClassifyAppInfo[]) classifyApps.valueAt(i);
			if (apps == null) {
				continue;
			}
			for (ClassifyAppInfo info : apps) {
				if (info == null) {
					continue;
				}
				downloadManager.pause(info.app_download);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, which updates the badges changed by other screens
		// and, through RefreshIndexTask, the list.
		refreshIndex();
	}
}
