/*
 * Favorites screen. On create it shows whatever ClassifyAppCache holds locally. On every resume
 * and every pull-down it requests the current account's favorites through a ProfileApiTask, whose
 * callback receives this activity and the task. Items are matched against AppManager's saved apps
 * before being copied into the favorites list the adapter was constructed over. When the cache is
 * empty, refreshFavorites switches to an empty view with recommended app cards. The download
 * helpers follow the same steps as the download screen, and in addition clear a shared preference.
 */
package cn.ralravex.applestore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.buding.common.net.ApiRequest;
import cn.buding.common.net.NetworkUtil;
import cn.buding.common.util.DisplayUtil;
import cn.buding.common.widget.AsyncImageView;
import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.config.ClassifyAppCache;
import cn.ralravex.applestore.config.IntentLauncher;
import cn.ralravex.applestore.download.DownloadManager;
import cn.ralravex.applestore.download.DownloadRequest;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.MostUsedApp;
import cn.ralravex.applestore.task.ProfileApiTask;
import cn.ralravex.applestore.helper.PullRefreshHelper;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.helper.UmengAnalytics;
import cn.ralravex.applestore.helper.UserSession;
import cn.ralravex.applestore.widget.LevelView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles taps on list rows and pull-to-refresh gestures itself.
 */
public class MyFavoriteActivity extends BaseFrameActivity implements AdapterView.OnItemClickListener,
                                                                     OnRefreshListener {

    Context context;
    IntentLauncher intentLauncher;
    AppManager appStore;
    ListView listView;
    DownloadManager downloadManager;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_favorite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        fetchFavorites();
    }

    /**
     * Final so the adapter always sees the same list; showFavorites clears and refills it instead
     * of replacing it.
     */
    final List<ClassifyAppInfo> favorites = new ArrayList<>();
    FavoriteAdapter favoriteAdapter;
    private PullToRefreshListView refreshListView;
    private LinearLayout recommendContainer;
    private View scrollView;
    private View searchEntry;
    private View emptyView;
    /**
     * Local favorites cache read by both loadFavorites and refreshFavorites.
     */
    ClassifyAppCache favoriteStore;

    private void initViews() {
        context = this;
        Resources res = getResources();
        setBackgroundColorAll(res.getColor(R.color.theme_color_dark_yellow));
        setTitle("我的收藏");
        addLeftIcon(R.id.back, R.drawable.ic_back_white).setOnClickListener(this);
        intentLauncher = IntentLauncher.getInstance(context);
        favoriteStore = ClassifyAppCache.getInstance(context);
        appStore = AppManager.getInstance(this);
        downloadManager = DownloadManager.getInstance(this);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_container);
        // The inner list of the pull-to-refresh widget. Its header count is subtracted in
        // onItemClick to turn row positions into adapter indexes.
        listView = refreshListView.getRefreshableView();
        View footer = View.inflate(context, R.layout.list_item_foot_index, null);
        footer.setBackgroundColor(res.getColor(R.color.theme_color_dark_yellow));
        // The footer goes on before setAdapter on the next lines, which older ListView versions
        // require.
        listView.addFooterView(footer);
        favoriteAdapter = new FavoriteAdapter(this);
        listView.setAdapter(favoriteAdapter);
        listView.setOnItemClickListener(this);
        // Passes this activity, which implements OnRefreshListener, so a pull-down reaches
        // onRefresh and then reload.
        PullRefreshHelper.setupPullToRefresh(refreshListView, this, null);
        emptyView = findViewById(R.id.fl_no_app);
        recommendContainer = (LinearLayout) findViewById(R.id.ll_bar_container);
        scrollView = findViewById(R.id.scrollview);
        searchEntry = findViewById(R.id.tv_to_search);
        searchEntry.setOnClickListener(this);
        // Fills the list from the cache right away. An empty cache leaves the views unchanged
        // rather than showing the empty state.
        loadFavorites();
    }

    private void loadFavorites() {
        List<ClassifyAppInfo> localFav = favoriteStore.getClassifyApps();
        if (localFav != null && !localFav.isEmpty()) {
            showFavorites(localFav);
        }
    }

    /**
     * Unlike loadFavorites, this falls back to the empty view and recommendations when the cache
     * is null or empty.
     */
    void refreshFavorites() {
        List<ClassifyAppInfo> localFav = favoriteStore.getClassifyApps();

        if (localFav != null && !localFav.isEmpty()) {
            showFavorites(localFav);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.GONE);

            MostUsedApp mostUsed = appStore.getMostUsed();

            // The recommendation row is hidden when there is no most-used object or it has no
            // data.
            if (mostUsed == null || mostUsed.data == null) {
                scrollView.setVisibility(View.GONE);
            } else {
                scrollView.setVisibility(View.VISIBLE);

                // Cleared first so repeated calls do not stack duplicate cards.
                recommendContainer.removeAllViews();
                for (ClassifyAppInfo bean : mostUsed.data) {
                    View view = View.inflate(context, R.layout.view_recommend_app, null);
                    AsyncImageView icon = (AsyncImageView) view.findViewById(R.id.iv_icon);
                    LevelView levelView = (LevelView) view.findViewById(R.id.lv_level);
                    TextView appNameView = (TextView) view.findViewById(R.id.tv_app_name);
                    icon.setImageUrlAndLoad(bean.app_icon);
                    levelView.setAppLevel((float) bean.app_rating);
                    appNameView.setText(bean.app_name);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The 20 dp margins are converted to pixels and truncated; with density 3.0
                    // that is 60 px per side.
                    params.leftMargin = (int) (20 * DisplayUtil.getDensity(context));
                    params.rightMargin = (int) (20 * DisplayUtil.getDensity(context));
                    view.setOnClickListener(new FavoriteDetailClickListener(this, bean));
                    recommendContainer.addView(view, params);
                }
            }
        }

    }

    /**
     * Does nothing for a null or empty list, so an earlier list stays on screen.
     */
    private void showFavorites(List<ClassifyAppInfo> localFav) {
        if (localFav != null && !localFav.isEmpty()) {

            refreshListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Clearing before refilling keeps repeated calls from duplicating rows.
            favorites.clear();

            // The saved-app list is read once and reused for every item's refreshState call,
            // rather than reloaded once per favorite.
            List<ClassifyAppInfo> saved = appStore.getSavedApps();
            if (localFav != null && !localFav.isEmpty()) {
                for (ClassifyAppInfo info : localFav) {
                    appStore.refreshState(info, saved);
                    favorites.add(info);
                }
            }

            // The adapter must be notified after the in-place refill, or the ListView keeps its
            // old row count.
            favoriteAdapter.notifyDataSetChanged();
        }
    }

    private void fetchFavorites() {
        // The request is keyed by the account id from UserSession.
        ApiRequest request = ApiRequests.createMyFavApps(UserSession.getInstance(context).getAccountId());

        ProfileApiTask task = new ProfileApiTask(this, request);
        // The loading indicator appears only while nothing is displayed, so later resumes and pull
        // refreshes update without it.
        task.setShowLoading(favorites == null || favorites.isEmpty());
        task.setCallback(new FavoriteLoadCallback(this, task));
        // The task is handed to PullRefreshHelper together with the pull widget before execute, so
        // the binding exists before the task starts.
        PullRefreshHelper.bindRefreshTask(task, refreshListView, false);
        task.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Row positions include the pull widget's header rows. With one header, position 1 maps to
        // item 0. The instanceof check skips any position whose item is not an app.
        Object item = favoriteAdapter.getItem(position - listView.getHeaderViewsCount());
        if (item instanceof ClassifyAppInfo) {
            ClassifyAppInfo appItem = (ClassifyAppInfo) item;
            Intent intent = new Intent();
            // The model travels as an intent extra, so ClassifyAppInfo must be Serializable or
            // Parcelable for this putExtra overload to compile.
            intent.putExtra("extra_app_model", appItem);
            intent.setClass(this, AppDetailActivity.class);
            startActivity(intent);
        }
    }

    void startDownload(ClassifyAppInfo app) {
        UmengAnalytics.trackEvent(context, "GLOBAL_DOWNLOAD");
        DownloadRequest request = new DownloadRequest(app.app_download, appStore.getDownloadDir());

        // State 5 and zeroed progress are set before starting, so the row shows a fresh download
        // rather than stale numbers.
        app.setState(5);

        app.setProgress(0);
        app.setProgressSize(0);
        app.setSpeed("0.00B/s");

        downloadManager.start(request, true);

        // After every download started here, key_download_click is set to false.
        SharedPrefs.putBoolean(context, "key_download_click", false);

    }

    boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.makeText(context, "哎呀，网络好像不太好，检查一下吧").show();
            return false;
        }
        return true;
    }

    void showMobileDataWarning(final ClassifyAppInfo download) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("您正在使用移动网络，会消耗移动数据流量，是否继续下载？");
        builder.setNegativeButton("否", null);
        // The confirm listener receives the task. The dialog is shown only while the activity is
        // not finishing.
        builder.setPositiveButton("是", new FavoriteDownloadConfirmListener(this, download));
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * The pull-to-refresh path; it issues the same request as onResume.
     */
    protected void reload() {
        fetchFavorites();

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        reload();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_search:
                startActivity(new Intent(this, SearchActivity.class));
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
                break;
            default:
                super.onClick(v);
                break;
        }

    }
}
