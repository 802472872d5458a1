/*
 * Shows one app's detail screen: a header with icon, name, genre, size and rating, detail and
 * comment tabs in a pager, and an action bar driven by an integer download state. onCreate takes
 * the app record from a ClassifyAppInfo intent extra and fetches the shared managers that later
 * methods use. Each resume registers for download callbacks on the app's download key and reloads
 * the saved state. Clicks and download callbacks change currentState and call refreshActionState,
 * which relabels the bar, copies the state onto appInfo and persists it. Favorites, comments and
 * sharing pass through login or dialogs and come back through onActivityResult or onButtonClick.
 */
package cn.ralravex.applestore.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.buding.common.cache.ImageCache;
import cn.buding.common.net.ApiRequest;
import cn.buding.common.net.NetworkUtil;
import cn.buding.common.widget.AsyncImageView;
import cn.buding.common.widget.ToastUtil;
import cn.buding.share.ShareAction;
import cn.buding.share.ShareChannel;
import cn.buding.share.ShareEntity;
import cn.ralravex.applestore.helper.ShareManager;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.config.ClassifyAppCache;
import cn.ralravex.applestore.config.IntentLauncher;
import cn.ralravex.applestore.download.DownloadItem;
import cn.ralravex.applestore.download.DownloadManager;
import cn.ralravex.applestore.download.DownloadRequest;
import cn.ralravex.applestore.download.DownloadTask;
import cn.ralravex.applestore.helper.FileSizeFormatter;
import cn.ralravex.applestore.helper.ShareDialog;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.helper.UmengAnalytics;
import cn.ralravex.applestore.helper.UserSession;
import cn.ralravex.applestore.model.AppDetail;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.task.RankApiTask;
import cn.ralravex.applestore.widget.ColorProgressBar;
import cn.ralravex.applestore.widget.CommentDialog;
import cn.ralravex.applestore.widget.CustomDialogClickListener;
import cn.ralravex.applestore.widget.LevelView;
import cn.ralravex.applestore.widget.NoScrollViewPager;
import cn.ralravex.applestore.widget.WeiXinLoginDialog;

import java.io.File;
import java.io.Serializable;

/**
 * Serves as its own click listener, download listener (DownloadItem), share-dialog listener and
 * AppDetailListener for loaded detail data, so all of these callbacks share the fields below.
 */
public class AppDetailActivity extends BaseFrameActivity implements AppDetailListener,
        DownloadItem, CustomDialogClickListener {

    /**
     * Request codes told apart in onActivityResult: a plain login retries the favorite toggle,
     * login-then-comment opens the comment dialog, and a finished comment reloads the comment tab.
     */
    private static final int REQUEST_CODE_LOGIN = 0x64;
    private static final int REQUEST_CODE_COMMENT = 0x65;
    private static final int REQUEST_LOGIN_THEN_COMMENT = 0x66;

    /**
     * Tab indices; they index both the fragments array and the tab container's children, so they
     * must match the layout's child order.
     */
    private static final int POSITION_DETAIL = 0;
    private static final int POSITION_COMMENT = 1;

    // app states as stored on ClassifyAppInfo
    private static final int STATE_NONE = 1;
    private static final int STATE_NEED_UPDATE = 2;
    private static final int STATE_INSTALLED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_DOWNLOADING = 5;
    private static final int STATE_NEED_INSTALL = 6;
    private static final int STATE_CANCEL = 7;

    /**
     * Read from the update-model extra and passed to refreshStateWithUpdate each time the saved
     * state is restored.
     */
    private boolean updateMode = false;

    AsyncImageView appIconView;
    private TextView appNameView, sizeView, noAndroidTipView;
    private LevelView ratingView;
    private TextView detailTab, commentTab;
    private View shareButton;
    View favoriteButton;
    private TextView downloadTipView;
    private TextView downloadButton;
    private ColorProgressBar progressBar;
    private View startButton, pauseButton, cancelButton;
    private TextView totalSizeView, speedView;
    private View normalContainer, downloadContainer;
    private NoScrollViewPager viewPager;
    private ViewGroup tabContainer;
    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
    /**
     * Only read in this class; when true, installed and updatable apps get a comment action in
     * place of open or update, and the none state gets a download-then-comment label.
     */
    boolean commentEnabled;

    ClassifyAppCache favoriteStore;
    private UserSession loginHelper;
    ClassifyAppInfo appInfo;

    private DownloadManager downloadManager;
    private IntentLauncher intentLauncher;
    private AppManager appStateManager;
    View headerContainer;
    /**
     * Lazy cache filled by getTabFragment, so repeated calls return the same instance per position
     * and onActivityResult can reach the live comment fragment.
     */
    Fragment fragments[] = new Fragment[2];
    /**
     * Set from getDominantColor(null), which gives the gray text color; applyTabTextColor lightens
     * it for unselected tabs.
     */
    int themeColor;

    /**
     * Time of the last onStart or onProgress callback; it marks the start of the interval used in
     * the speed estimate.
     */
    private long lastProgressTime;
    /**
     * Holds one of the STATE_ constants and is the value that refreshActionState copies onto
     * appInfo and persists.
     */
    private int currentState;

    private String shareTitle, shareSummary, shareImageUrl, shareUrl;

    /**
     * Starts a fresh download of appInfo.app_download into the apps folder under
     * SharedPrefs.appDataDir, after zeroing the progress, size and speed kept on appInfo. The same
     * app_download string is the key used for pause, resume, cancel and listener registration.
     */
    private void startDownloadTask() {
        if (appInfo != null) {
            String fileName = appInfo.app_download;
            String downloadDir = SharedPrefs.appDataDir + "/apps";
            DownloadRequest downloadRequest = new DownloadRequest(fileName, downloadDir);
            appInfo.setProgress(0);
            appInfo.setProgressSize(0);
            appInfo.setSpeed("0.00B/s");
            downloadManager.start(downloadRequest, true);
        }
    }

    /**
     * Fills the header from appInfo. An app counts as having an Android version only when both the
     * bundle id and the download are non-empty; without one the tip shows, download is disabled,
     * the tab bar hides and the pager cannot be swiped.
     */
    private void bindAppInfo() {
        if (appInfo != null) {
            String imageUrl = appInfo.getApp_icon();
            appIconView.setOnImageLoadedListener(new AppDetailBitmapListener(this));
            appIconView.setImageUrlAndLoad(imageUrl);

            appNameView.setText(appInfo.getApp_name());
            String genreName = FileSizeFormatter.isEmpty(appInfo.getGenre_name()) ? "" : appInfo.getGenre_name();
            String fileSize = FileSizeFormatter.isEmpty(appInfo.getApp_filesize()) ? "" : appInfo.getApp_filesize();
            // Three spaces of padding between genre and size; trim drops them when either part is
            // empty, e.g. only a size gives just "12MB".
            String appSize = (genreName + "   " + fileSize).trim();
            sizeView.setText(appSize);
            ratingView.setAppLevel((float) appInfo.getApp_rating());
            boolean hasAndroidVersion = FileSizeFormatter.isNotEmpty(appInfo.getApp_bundleid())
                    && FileSizeFormatter.isNotEmpty(appInfo.getApp_download());
            noAndroidTipView.setVisibility(hasAndroidVersion ? View.INVISIBLE : View.VISIBLE);
            downloadButton.setEnabled(hasAndroidVersion);

            tabContainer.setVisibility(
                    hasAndroidVersion ? View.VISIBLE : View.INVISIBLE);
            viewPager.setNoScroll(!hasAndroidVersion);
        }
    }

    /**
     * Rebuilds both tabs' color lists; it must run again after themeColor changes so that
     * unselected tabs take the new tint.
     */
    final void updateTabColors() {
        applyTabTextColor(commentTab);
        applyTabTextColor(detailTab);
    }

    // brightens each color channel by 30, keeping alpha
    private int lightenColor(int color) {
        // Example: 0xFF336699 becomes 0xFF5184B7 (0x33+30=0x51, 0x66+30=0x84, 0x99+30=0xB7). A
        // channel at 0xF0 clamps to 0xFF rather than carrying into the next channel.
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color) & 0xFF;
        int delta = 30;
        r += delta;
        r = r > 0xFF ? 0xFF : r;
        g += delta;
        g = g > 0xFF ? 0xFF : g;
        b += delta;
        b = b > 0xFF ? 0xFF : b;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Builds a web-page share for the given channel. Title, summary, icon and link come from
     * appInfo when it is present; otherwise the fields keep their earlier values, and any empty
     * one is sent as an empty string. The WEIBO channel is given the IMAGE type through
     * setCustomElement.
     */
    private void share(ShareChannel channel) {
        if (appInfo != null) {
            shareTitle = appInfo.app_name;
            shareSummary = "我在 应用头条 发现了很多很棒的应用，快来看看吧~";
            shareImageUrl = appInfo.app_icon;
            shareUrl = "http://androidapp.example/index.php/page/share?app_id=" + appInfo.app_id;
        }

        ShareAction shareAction = ShareManager.getInstance(this).createAction(this, channel);
        ShareEntity entity = new ShareEntity(ShareEntity.Type.WEBVIEW);
        entity.setTitle(TextUtils.isEmpty(shareTitle) ? "" : shareTitle)
                .setSummary(TextUtils.isEmpty(shareSummary) ? "" : shareSummary)
                .setUrl(TextUtils.isEmpty(shareUrl) ? "" : shareUrl)
                .setImageByNetUrl(TextUtils.isEmpty(shareImageUrl) ? "" : shareImageUrl)
                .setCustomElement(ShareChannel.WEIBO, ShareEntity.Type.IMAGE);

        // For these three channels the image is replaced by a local file: the image cache's copy
        // of the icon if it has one, otherwise the launcher icon.
        if (channel == ShareChannel.WEIBO || channel == ShareChannel.FRIEND_CIRCLE
                || channel == ShareChannel.WEIXIN) {
            File image = ImageCache.getInstance().getCachedFile(shareImageUrl);
            if (image != null) {
                entity.setImageByLocalRes(image.getAbsolutePath());
            } else {
                entity.setImageByLocalRes(R.drawable.ic_launcher);
            }
        }
        shareAction.share(entity);
    }

    /**
     * Selected tabs get white text and the others the lightened theme color; the two state entries
     * are mutually exclusive, so exactly one applies.
     */
    private void applyTabTextColor(TextView colorView) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_selected},
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.white),
                lightenColor(themeColor),
        };
        colorView.setTextColor(new ColorStateList(states, colors));
    }

    /**
     * Shows a toast when offline; callers use the result to skip downloading or resuming.
     */
    private boolean isNetworkAvailable() {
        boolean connected = NetworkUtil.isConnected(this);
        if (!connected) {
            ToastUtil.makeText(this, "哎呀，网络好像不太好，检查一下吧").show();
        }
        return connected;
    }

    /**
     * Shows and saves the none state first, then drops the app from AppManager's list, then
     * cancels the task and removes it from the manager, all keyed by app_download.
     */
    private void cancelDownload() {
        if (appInfo != null) {
            currentState = STATE_NONE;
            refreshActionState();
            appStateManager.removeApp(appInfo);
            downloadManager.cancel(appInfo.app_download);
            downloadManager.removeTask(appInfo.app_download);
        }
    }

    /**
     * Marks the UI as downloading before asking the manager to resume the task keyed by
     * app_download; onClick calls this only while connected.
     */
    private void resumeDownload() {
        if (appInfo != null) {
            currentState = STATE_DOWNLOADING;
            refreshActionState();
            downloadManager.resume(appInfo.app_download);
        }
    }

    /**
     * The paused state is shown and saved here, before the manager is told, which is why onPaused
     * does nothing.
     */
    private void pauseDownload() {
        if (appInfo != null) {
            currentState = STATE_PAUSED;
            refreshActionState();
            downloadManager.pause(appInfo.app_download);
        }
    }

    final void refreshActionState() {
        updateActionState(currentState, true);
    }

    /**
     * Logs an analytics event, shows the downloading state at zero progress, then starts a fresh
     * task; appInfo is used without a null check here.
     */
    final void restartDownload() {
        UmengAnalytics.trackEvent(this, "DETAIL_DOWNLOAD");
        currentState = STATE_DOWNLOADING;
        appInfo.setProgress(0);
        appInfo.setProgressSize(0);
        refreshActionState();
        startDownloadTask();
    }

    /**
     * Asks before downloading over a non-Wi-Fi connection; the negative button only closes the
     * dialog, and the positive one hands off to AppDetailDialogListener. The dialog is not shown
     * while the activity is finishing, so it never attaches to a closing window.
     */
    private void showMobileDataWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("您正在使用移动网络，会消耗移动数据流量，是否继续下载？");
        builder.setNegativeButton("否", null);
        builder.setPositiveButton("是", new AppDetailDialogListener(this));
        if (!isFinishing()) {
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Sends an add or delete favorite request for the logged-in account through RankApiTask;
     * FavoriteToggleListener receives the result together with which action was requested.
     */
    private void toggleFavorite(boolean add) {
        String accountId = loginHelper.getAccountIdIfLoggedIn(this);
        long appId = appInfo.app_id;
        ApiRequest request = add ? ApiRequests.createAddFav(accountId, appId) :
                ApiRequests.createDelFav(accountId, appId);
        RankApiTask task = new RankApiTask(this, request);
        task.setListener(new FavoriteToggleListener(this, add));
        task.execute();
    }

    /**
     * Without a login, opens WeixinLoginActivity and lets onActivityResult retry. Otherwise it
     * flips the favorite: a selected button means the app is already a favorite, so removal is
     * requested.
     */
    private void handleFavoriteClick() {
        if (!loginHelper.isLoggedIn(this)) {
            ToastUtil.makeText(this, "请先登录").show();
            Intent i = new Intent(this, WeixinLoginActivity.class);
            startActivityForResult(i, REQUEST_CODE_LOGIN);
        } else {
            toggleFavorite(!favoriteButton.isSelected());
        }
    }

    /**
     * Acts on currentState. The paused and downloading states fall through to the default case and
     * do nothing.
     */
    private void handleDownloadClick() {
        switch (currentState) {
            case STATE_NONE:
                // Off Wi-Fi, ask first; on Wi-Fi, start at once.
                if (!NetworkUtil.isWifi(this)) {
                    showMobileDataWarning();
                } else {
                    restartDownload();
                }
                break;
            case STATE_NEED_INSTALL:
                // Saves the state again, then opens the installer for the file named by
                // app_download.
                refreshActionState();
                if (appInfo != null) {
                    String downloadFile = appInfo.app_download;
                    intentLauncher.installApk(downloadFile);
                }
                break;
            case STATE_NEED_UPDATE:
                // currentState changes before the branch, so it reads downloading on both paths;
                // only the path without comments refreshes and starts the download.
                currentState = STATE_DOWNLOADING;
                if (commentEnabled) {
                    if (UserSession.getInstance(this).isLoggedIn(this)) {
                        Intent intent = new Intent(this, CommentDialog.class);
                        intent.putExtra("extra_app_model", appInfo);
                        startActivityForResult(intent, REQUEST_CODE_COMMENT);
                    } else {
                        // Not logged in: REQUEST_LOGIN_THEN_COMMENT makes onActivityResult open
                        // the comment dialog once login succeeds.
                        startActivityForResult(new Intent(this, WeiXinLoginDialog.class), REQUEST_LOGIN_THEN_COMMENT);
                    }
                } else {
                    refreshActionState();
                    startDownloadTask();
                }
                break;
            case STATE_INSTALLED:
                if (appInfo != null) {
                    if (commentEnabled) {
                        if (UserSession.getInstance(this).isLoggedIn(this)) {
                            Intent intent = new Intent(this, CommentDialog.class);
                            intent.putExtra("extra_app_model", appInfo);
                            startActivityForResult(intent, REQUEST_CODE_COMMENT);
                        } else {
                            startActivityForResult(new Intent(this, WeiXinLoginDialog.class), REQUEST_LOGIN_THEN_COMMENT);
                        }
                    } else {
                        // Launches the installed app by its bundle id.
                        String bundleId = appInfo.app_bundleid;
                        intentLauncher.openApp(bundleId);
                    }
                }
                break;
            case STATE_CANCEL:
                // onFailed sets this state; a click restarts the download without the Wi-Fi
                // prompt.
                currentState = STATE_DOWNLOADING;
                refreshActionState();
                startDownloadTask();
                break;
            default:
                break;
        }
    }

    /**
     * Finishes at once unless the extra is a ClassifyAppInfo. Android then calls onDestroy right
     * after onCreate, so onResume, which uses appInfo and downloadManager, never runs. The
     * singletons are fetched here so they are ready before onResume.
     */
    private void initBaseLayout() {
        Serializable model = getIntent().getSerializableExtra("extra_app_model");
        if (!(model instanceof ClassifyAppInfo)) {
            finish();
        } else {
            updateMode = getIntent().getBooleanExtra("extra_update_app_model", false);
            appInfo = (ClassifyAppInfo) model;
            intentLauncher = IntentLauncher.getInstance(this);
            favoriteStore = ClassifyAppCache.getInstance(this);
            loginHelper = UserSession.getInstance(this);
            appStateManager = AppManager.getInstance(this);
            downloadManager = DownloadManager.getInstance(this);
            setTitle(appInfo.getApp_name());
            // With a null bitmap this is the gray text color.
            themeColor = getDominantColor(null);
            setBackgroundColorAll(themeColor);
            addLeftIcon(R.id.back, R.drawable.ic_back_gray).setOnClickListener(this);
            tabContainer = (ViewGroup) findViewById(R.id.ll_tab_container);
            detailTab = (TextView) findViewById(R.id.tv_detail);
            commentTab = (TextView) findViewById(R.id.tv_comment);
            totalSizeView = (TextView) findViewById(R.id.tv_total_size);
            speedView = (TextView) findViewById(R.id.tv_speed);
            normalContainer = findViewById(R.id.ll_normal_container);
            downloadContainer = findViewById(R.id.ll_download_container);
            favoriteButton = findViewById(R.id.iv_favorite);
            favoriteButton.setOnClickListener(this);
            downloadButton = (TextView) findViewById(R.id.tv_download);
            downloadButton.setOnClickListener(this);
            shareButton = findViewById(R.id.iv_share);
            shareButton.setOnClickListener(this);
            downloadTipView = (TextView) findViewById(R.id.tv_download_tip);
            cancelButton = findViewById(R.id.iv_cancle);
            progressBar = (ColorProgressBar) findViewById(R.id.pb_progress);
            startButton = findViewById(R.id.iv_start);
            pauseButton = findViewById(R.id.iv_pause);
            detailTab.setOnClickListener(this);
            commentTab.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            startButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            headerContainer = findViewById(R.id.ll_container_header);
            headerContainer.setBackgroundColor(getDominantColor(null));
            appIconView = (AsyncImageView) findViewById(R.id.iv_app_icon);
            noAndroidTipView = (TextView) findViewById(R.id.tv_tip);
            appNameView = (TextView) findViewById(R.id.tv_app_name);
            sizeView = (TextView) findViewById(R.id.tv_app_size);
            ratingView = (LevelView) findViewById(R.id.lv_app_level);
            // Starts on the detail tab, which matches the pager's first page.
            detailTab.setSelected(true);
            viewPager = (NoScrollViewPager) findViewById(R.id.pager);
            // A limit of 2 keeps both pages alive, so switching tabs does not recreate them.
            viewPager.setOffscreenPageLimit(2);
            pagerAdapter = new AppDetailPagerAdapter(this, getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new AppDetailPageListener(this));
            // Binding runs last, after every view it touches has been found.
            bindAppInfo();
        }
    }

    /**
     * Returns the fragment for a tab, creating it on first request with appInfo under
     * key_classify_info; later calls return the cached instance. An index outside 0..1 gives null.
     */
    final Fragment getTabFragment(int position) {
        Fragment fragment = null;
        if (position >= 0 && position < fragments.length) {
            fragment = fragments[position];
            if (fragment == null) {
                switch (position) {
                    case POSITION_DETAIL:
                        fragment = new AppDetailFragment();
                        break;
                    case POSITION_COMMENT:
                        fragment = new CommentFragment();
                        break;
                }
                if (fragment != null) {
                    Bundle args = new Bundle();
                    args.putSerializable("key_classify_info", appInfo);
                    fragment.setArguments(args);
                }
                fragments[position] = fragment;
            }
        }
        return fragment;
    }

    /**
     * Ignores positions past the last tab child. Otherwise it jumps the pager without animation
     * and marks only the matching child as selected, which switches its text color through
     * applyTabTextColor's state list.
     */
    void selectTab(int position) {
        int count = tabContainer.getChildCount();
        if (position <= count - 1) {
            viewPager.setCurrentItem(position, false);
            for (int i = 0; i < count; i++) {
                View v = tabContainer.getChildAt(i);
                if (i == position) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
        }
    }

    /**
     * Maps a state to button labels and which container shows. The newState argument is used only
     * for labels; persistence uses currentState. Saves the state only when save is true.
     */
    private void updateActionState(int newState, boolean save) {
        // Defaults: download label, pause button shown and normal container visible; each case
        // overrides only what differs.
        String mainText = "下载", subText = "暂停";
        boolean showNormal = true, showPause = true;
        switch (newState) {
            case STATE_NEED_UPDATE:
                mainText = commentEnabled ? "我要评论" : "更新";
                break;
            case STATE_INSTALLED:
                mainText = commentEnabled ? "我要评论" : "打开";
                break;
            case STATE_NONE:
                mainText = commentEnabled ? "下载安装后可评论" : "下载";
                break;
            case STATE_CANCEL:
                subText = "暂停";
                break;
            case STATE_DOWNLOADING:
                // Downloading and paused swap the normal container for the progress container;
                // paused also shows start in place of pause.
                showNormal = false;
                subText = "暂停";
                break;
            case STATE_PAUSED:
                showNormal = false;
                subText = "继续";
                showPause = false;
                break;
            case STATE_NEED_INSTALL:
                subText = "暂停";
                mainText = "安装";
                break;
            default:
                break;
        }
        downloadTipView.setText(subText);
        downloadContainer.setVisibility(showNormal ? View.GONE : View.VISIBLE);
        normalContainer.setVisibility(showNormal ? View.VISIBLE : View.GONE);

        // Without both a bundle id and a download, every state labels the button with the
        // no-Android text.
        boolean enabled = FileSizeFormatter.isNotEmpty(appInfo.getApp_bundleid())
                && FileSizeFormatter.isNotEmpty(appInfo.getApp_download());
        downloadButton.setText(enabled ? mainText : "暂无安卓版");

        startButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);

        // appInfo keeps progress as a 0–100 percent while the bar takes a fraction, so 45 becomes
        // 0.45.
        progressBar.setProgress((appInfo.getProgress() * 1.0f) / 100);
        if (appInfo != null) {
            // The labels follow newState, but the state written to appInfo and saved is
            // currentState.
            appInfo.setState(currentState);
            appInfo.setState_text(appStateManager.getStateText(currentState));

            if (totalSizeView != null) {
                String downloadSize = FileSizeFormatter.formatSizeShort(this, appInfo.getProgressSize());
                String text = downloadSize + "/" + appInfo.app_filesize;
                totalSizeView.setText(text);
            }
            // appInfo.state was just set from currentState, so a paused app shows the paused text
            // in place of its last speed.
            if (appInfo.state == STATE_PAUSED) {
                speedView.setText("已暂停");
            } else {
                speedView.setText(appInfo.getSpeed());
            }
            if (save) {
                appStateManager.saveAppState(appInfo);
            }
        }
    }

    /**
     * Works like refreshActionState, but the caller chooses whether to save.
     */
    private void refreshButtons(boolean save) {
        updateActionState(currentState, save);
    }

    /**
     * Restores from the saved app list without saving back, since save is false.
     */
    private void restoreState() {
        // AppManager reconciles appInfo against the saved list and updateMode; the resulting state
        // then becomes currentState.
        if (appInfo != null) {
            appStateManager.refreshStateWithUpdate(appInfo,
                    appStateManager.getSavedApps(), updateMode);
            currentState = appInfo.getState();
            refreshButtons(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three checks are independent, and each acts only on RESULT_OK.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            if (loginHelper.isLoggedIn(this)) {
                // Repeats the favorite toggle the user tried before being sent to log in, provided
                // the login took effect.
                toggleFavorite(!favoriteButton.isSelected());
            }
        }
        if (requestCode == REQUEST_LOGIN_THEN_COMMENT && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, CommentDialog.class);
            intent.putExtra("extra_app_model", appInfo);
            startActivityForResult(intent, REQUEST_CODE_COMMENT);
        }
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == RESULT_OK) {
            // getTabFragment creates the comment fragment if needed, so the instanceof check still
            // holds when that tab was never opened.
            Fragment fragment = getTabFragment(POSITION_COMMENT);
            if (fragment instanceof CommentFragment) {
                ((CommentFragment) fragment).reload();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_app_detail;
    }

    /**
     * Averages each channel over every pixel; a null bitmap gives the gray text color. Sums are
     * longs, so large bitmaps do not overflow them. The alpha average is computed but the result
     * comes from Color.rgb, so it is opaque. For example, one pure red and one pure blue pixel
     * give rgb(127, 0, 127).
     */
    public int getDominantColor(Bitmap bitmap) {
        if (bitmap == null) {
            return getResources().getColor(R.color.text_gray);
        }
        long r, g, b, a;
        r = g = b = a = 0;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // x walks rows and y walks columns, and getPixel takes the column first and then the row.
        for (int x = 0; x < height; x++) {
            for (int y = 0; y < width; y++) {
                int color = bitmap.getPixel(y, x);
                a += Color.alpha(color);
                r += Color.red(color);
                g += Color.green(color);
                b += Color.blue(color);
            }
        }
        a = a / (width * height);
        r = r / (width * height);
        g = g / (width * height);
        b = b / (width * height);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadManager.putListener(appInfo.app_download, this);
        restoreState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        downloadManager.removeListener(appInfo.app_download, this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_detail:
                selectTab(POSITION_DETAIL);
                break;
            case R.id.tv_comment:
                selectTab(POSITION_COMMENT);
                break;
            case R.id.iv_favorite:
                UmengAnalytics.trackEvent(this, "DETAIL_FAVORITE");
                handleFavoriteClick();
                break;
            case R.id.tv_download:
                if (isNetworkAvailable()) {
                    handleDownloadClick();
                }
                break;
            case R.id.iv_share:
                UmengAnalytics.trackEvent(this, "DETAIL_SHARE");
                ShareDialog.showShareDialog(this);
                break;
            case R.id.iv_cancle:
                cancelDownload();
                break;
            case R.id.iv_start:
                if (isNetworkAvailable()) {
                    resumeDownload();
                }
                break;
            case R.id.iv_pause:
                pauseDownload();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onStart(DownloadTask task) {
        lastProgressTime = System.currentTimeMillis();
    }

    /**
     * Assumed bytes per progress callback: 1/200 of the file, at least 4096. A 10485760-byte file
     * gives 52428, and anything under 819200 bytes uses 4096.
     */
    private long calcBufferSize(long fileLength) {
        return Math.max(4096L, fileLength / 200);
    }

    @Override
    public void onProgress(DownloadTask task, long progress, long total) {
        progressBar.setProgress((progress * 1.0f) / total);
        if (totalSizeView != null && appInfo != null) {
            String current = Formatter.formatShortFileSize(this, progress);
            String text = current + "/" + appInfo.app_filesize;
            totalSizeView.setText(text);
        }
        if (appInfo != null) {
            appInfo.setProgress((int) ((progress * 1.0 / total) * 100));
            appInfo.setProgressSize(progress);
        }
        // Speed assumes one buffer of calcBufferSize(total) arrived since the last callback; e.g.
        // 52428 bytes over 500 ms gives 104856 B/s. Two callbacks within one millisecond count
        // as 1 ms apart.
        long duration = Math.max(1, System.currentTimeMillis() - lastProgressTime);
        long size = calcBufferSize(total);
        int speed = (int) (size / ((double) duration / 1000));
        // The speed is always stored on appInfo but is shown only while the app is not paused.
        if (speedView != null && appInfo != null && appInfo.state != STATE_PAUSED) {
            String speedText = FileSizeFormatter.formatSize(this, speed);
            speedView.setText(speedText + "/s");
        }
        String speedText = FileSizeFormatter.formatSize(this, speed);
        appInfo.setSpeed(speedText + "/s");
        lastProgressTime = System.currentTimeMillis();
    }

    @Override
    public void onFinish(DownloadTask task) {
        if (appInfo != null) {
            currentState = STATE_NEED_INSTALL;
            refreshActionState();
            IntentLauncher.getInstance(this).installApk(appInfo.app_download);
        }
    }

    @Override
    public void onPaused(DownloadTask task) {

    }

    @Override
    public void onFailed(DownloadTask task) {
        if (appInfo != null) {
            currentState = STATE_CANCEL;
            refreshActionState();
        }
    }

    @Override
    public void onAppDetailLoaded(AppDetail detail) {
        if (detail != null && detail.data != null) {
            AppDetail.AppDetailModel model = detail.data;
            boolean hasAndroidVersion = FileSizeFormatter.isNotEmpty(model.getApp_bundleid())
                    && FileSizeFormatter.isNotEmpty(model.getApp_download());
            noAndroidTipView.setVisibility(hasAndroidVersion ? View.INVISIBLE : View.VISIBLE);
            downloadButton.setEnabled(hasAndroidVersion);
            favoriteButton.setSelected(detail.data.isFav);
        }
    }

    @Override
    public void onButtonClick(int id) {
        switch (id) {
            case R.id.qq:
                share(ShareChannel.QQ);
                break;
            case R.id.weixin:
                share(ShareChannel.WEIXIN);
                break;
            case R.id.weibo:
                share(ShareChannel.WEIBO);
                break;
            case R.id.friend_circle:
                share(ShareChannel.FRIEND_CIRCLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
