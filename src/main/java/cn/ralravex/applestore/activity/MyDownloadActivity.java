/*
 * Download-management screen that lists the app tasks AppManager reports, split into an
 * in-progress section and a history section. When there are no tasks it hides the list and shows
 * an empty view, plus a row of recommended app cards built from the most-used data when that
 * exists. refreshList runs on every resume and rebuilds everything in place. It refills the
 * package-visible section list and grouped map, then creates the adapter (built with this
 * activity) or notifies it. Package-visible helpers start a download, warn before using mobile
 * data, check connectivity and ask before clearing history; the listener classes are handed this
 * activity so they can reach them.
 */
package cn.ralravex.applestore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.buding.common.net.NetworkUtil;
import cn.buding.common.util.DisplayUtil;
import cn.buding.common.widget.AsyncImageView;
import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.config.IntentLauncher;
import cn.ralravex.applestore.download.DownloadManager;
import cn.ralravex.applestore.download.DownloadRequest;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.MostUsedApp;
import cn.ralravex.applestore.helper.UmengAnalytics;
import cn.ralravex.applestore.widget.LevelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理
 */
public class MyDownloadActivity extends BaseFrameActivity {


    /**
     * Latest snapshot from AppManager.getClassifyApps, replaced on each refresh; it may be null,
     * which refreshList treats like an empty list.
     */
    List<ClassifyAppInfo> downloadTasks;
    Context context;
    DownloadListAdapter adapter;
    IntentLauncher intentLauncher;
    DownloadManager downloadManager;
    AppManager appStore;
    ListView listView;
    private LinearLayout recommendContainer;
    private View emptyView, scrollView, searchEntry;

    /**
     * Section keys in display order; "downloading" always comes before "history", and a key is
     * added only when its section has items.
     */
    List<String> categories = new ArrayList<>();
    /**
     * Each key maps to the same list object as downloadingItems or historyItems, so clearing those
     * lists also empties the mapped values until they are refilled.
     */
    Map<String, List<ClassifyAppInfo>> groupedItems = new HashMap<>();
    List<ClassifyAppInfo> historyItems = new ArrayList<>();
    List<ClassifyAppInfo> downloadingItems = new ArrayList<>();
    /**
     * Reset to false at the start of every refresh.
     */
    boolean loading = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_download;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseLayout();
    }

    private void initBaseLayout() {
        context = this;
        Resources res = getResources();
        setBackgroundColorAll(res.getColor(R.color.theme_color_light_blue));
        setTitle("下载管理");
        // The back icon's click goes to onClick, which passes every id except the search entry to
        // the base class.
        addLeftIcon(R.id.back, R.drawable.ic_back_white).setOnClickListener(this);

        intentLauncher = IntentLauncher.getInstance(context);
        downloadManager = DownloadManager.getInstance(context);
        appStore = AppManager.getInstance(this);
        listView = (ListView) findViewById(R.id.lv_container);
        // The footer is added here, before refreshList first calls setAdapter, because older
        // ListView versions reject footers added after an adapter is set.
        View footer = View.inflate(context, R.layout.list_item_foot_index, null);
        footer.setBackgroundColor(res.getColor(R.color.theme_color_light_blue));
        listView.addFooterView(footer);
        emptyView = findViewById(R.id.fl_no_app);
        searchEntry = findViewById(R.id.tv_to_search);
        recommendContainer = (LinearLayout) findViewById(R.id.ll_bar_container);
        scrollView = findViewById(R.id.scrollview);
        searchEntry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_search:
                startActivity(new Intent(this, SearchActivity.class));
                // The slide-in-from-bottom entry pairs with SearchActivity's slide-out-to-bottom
                // exit animation.
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up state changes made while another screen was in front.
        refreshList();
    }

    void refreshList() {
        loading = false;
        // Empty and non-empty results take different branches. The empty branch hides the list and
        // leaves the adapter untouched; the other branch regroups the tasks.
        downloadTasks = appStore.getClassifyApps();

        if (downloadTasks == null || downloadTasks.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            MostUsedApp mostUsed = appStore.getMostUsed();

            // Recommendations are hidden entirely when there is no most-used object or it has no
            // data.
            if (mostUsed == null || mostUsed.data == null) {
                scrollView.setVisibility(View.GONE);
            } else {
                scrollView.setVisibility(View.VISIBLE);

                // Clearing first keeps repeated resumes from appending a second copy of every
                // card.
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

                    // The 20 dp side margins are converted to pixels and truncated; with density
                    // 2.0 that gives 40 px, and with 1.5 it gives 30 px.
                    params.leftMargin = (int) (20 * DisplayUtil.getDensity(context));
                    params.rightMargin = (int) (20 * DisplayUtil.getDensity(context));
                    view.setOnClickListener(new AppDetailClickListener(this, bean));
                    recommendContainer.addView(view, params);
                }
            }

        } else {//有下载
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The lists are cleared in place rather than reassigned, so the adapter and the map
            // keep pointing at the same objects.
            categories.clear();
            groupedItems.clear();
            downloadingItems.clear();
            historyItems.clear();

            for (ClassifyAppInfo task : downloadTasks) {

                // states 5 and 4 are the ones still in progress
                if (task.state != 5 && task.state != 4) {
                    historyItems.add(task);
                } else {
                    // State 5 is also what startDownload sets, so a task started from this screen
                    // lands here on the next refresh.
                    downloadingItems.add(task);
                }
            }
            // Example: tasks with states 5, 1 and 4 give two downloading items and one history
            // item, so categories becomes downloading then history. If every task is finished,
            // categories holds only history.
            if (!downloadingItems.isEmpty()) {
                categories.add("downloading");
                groupedItems.put("downloading", downloadingItems);
            }

            if (!historyItems.isEmpty()) {
                categories.add("history");
                groupedItems.put("history", historyItems);
            }
            // The adapter is created once, on the first non-empty refresh; later refreshes only
            // notify it, because the backing collections were refilled in place.
            if (adapter == null) {
                adapter = new DownloadListAdapter(this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    void showDeleteDialog() {
        // Showing a dialog on a finishing activity can fail on a window that is going away, so
        // nothing is shown in that case.
        if (!isFinishing()) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setIcon(R.drawable.ic_tip);

            View contentView = View.inflate(this, R.layout.dialog_delete_tips_view, null);
            CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.cb_delete);

            builder.setView(contentView);
            builder.setNegativeButton("取消", null);
            // The confirm listener receives the checkbox from the inflated layout, so it can read
            // the box's state when the user confirms. Html.fromHtml colours the button label.
            builder.setPositiveButton(Html.fromHtml("<font color='#00d8ff'>" + "确定" + "</font>"), new ClearHistoryConfirmListener(this, checkBox));

            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Sends an analytics event, then builds a request for the app's download URL targeting
     * AppManager's download directory.
     */
    void startDownload(ClassifyAppInfo task) {
        UmengAnalytics.trackEvent(context, "GLOBAL_DOWNLOAD");
        DownloadRequest request = new DownloadRequest(task.app_download, appStore.getDownloadDir());

        // State 5 and zeroed progress are set before the download starts, so the row shows as in
        // progress from zero instead of keeping stale figures.
        task.setState(5);

        task.setProgress(0);
        task.setProgressSize(0);
        task.setSpeed("0.00B/s");

        downloadManager.start(request, true);
    }

    /**
     * The confirm listener receives the task. The dialog is built every time but shown only while
     * the activity is not finishing.
     */
    void showMobileDataWarning(final ClassifyAppInfo download) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("您正在使用移动网络，会消耗移动数据流量，是否继续下载？");
        builder.setNegativeButton("否", null);
        builder.setPositiveButton("是", new DownloadListConfirmListener(this, download));
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Returns false and shows a toast when no network is available; otherwise returns true with no
     * message.
     */
    boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.makeText(context, "哎呀，网络好像不太好，检查一下吧").show();
            return false;
        }
        return true;
    }

}
