/*
 * Drives MainActivity through Robolectric as a user would: launching it, pulling to refresh,
 * tapping rows and drawer entries, watching badges, first-run tips, the update dialog and the back
 * key. It then checks views, toasts, notifications and started intents. Background AsyncTasks go
 * to a PausedExecutorService, so a test can look at the screen before any reply arrives and then
 * call settle() to run the tasks. Replies come from the local API server reached through the
 * http.proxyPort system property. offline() points that property at an unused port, and the @After
 * method restores it. Helpers find list rows by their text and capture the activity started by an
 * action.
 */
package cn.ralravex.applestore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cn.buding.common.json.JsonParser;
import cn.buding.common.widget.AsyncImageView;
import cn.ralravex.applestore.activity.*;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.api.HttpsManager;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.helper.UserSession;
import cn.ralravex.applestore.model.*;
import cn.ralravex.applestore.widget.UpdateDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The home screen's jobs (MainActivity), each run as a user runs it against the API stand-in. */
public class MainScreenTest extends StandInTestBase {

    /**
     * Toast text shown when a request fails or its reply cannot be read.
     */
    private static final String NET_ERROR = "哎呀，网络好像不太好，检查一下吧";
    /** Background tasks wait here until settle(), so what shows before a reply is known. */
    private final PausedExecutorService tasks = new PausedExecutorService();
    /**
     * Controller of the latest launch made by start(); tests use it to pause and resume that
     * screen.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void holdTasks() {
        // Runs before each test, so every AsyncTask the app starts is queued in tasks instead of
        // running at once.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void online() {
        // Restores the proxy port after tests that went offline, so that later tests reach the
        // server again.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Test
    public void indexShowsSavedIndexFirstThenNetworkWithLocalStates() throws Exception {
        // The installed versions are compared against the server's index. After the reply, Quick
        // Notes reads 更新 and the calculator 打开.
        install("com.example.calculator", "1.8.0");
        install("com.example.quicknotes", "2.0");
        // A saved index with one outdated genre is stored first. start(false) leaves the index
        // request queued, so the screen shows this saved copy, already marked with the local
        // install state.
        AppManager.getInstance(app()).saveIndexApp(JsonParser.parse(IndexApp.class, "{\"data\":[{\"genre_id\":1,"
                + "\"genre_name\":\"旧分类\",\"apps_info\":[{\"app_name\":\"Flash Calculator 计算器\",\"app_bundleid\":"
                + "\"com.example.calculator\",\"app_download\":\"http://x/1.apk\"}]}]}"));
        MainActivity main = start(false);
        assertTrue(rows(main).contains("旧分类"));
        assertEquals("打开", text(row(main, "Flash Calculator 计算器"), R.id.tv_state));
        // settle() answers the index request, and its genres replace the saved ones entirely.
        settle();
        List<String> rows = rows(main);
        assertFalse(rows.contains("旧分类"));
        assertTrue(rows.containsAll(List.of("实用工具", "休闲游戏", "社交通讯", "影音娱乐", "Music Player 音乐播放器")));
        View notes = row(main, "Quick Notes 速记本");
        assertEquals("更新", text(notes, R.id.tv_state));
        // The classify line is the genre name, three spaces, then the size in megabytes with one
        // decimal.
        assertEquals("实用工具   0.4M", text(notes, R.id.tv_app_classify));
        ViewGroup stars = notes.findViewById(R.id.app_level);
        // The fifth star, at index 4, must be created from the half-star drawable.
        assertEquals(R.drawable.ic_half_start,
                shadowOf(((ImageView) stars.getChildAt(4)).getDrawable()).getCreatedFromResId());
        AsyncImageView icon = notes.findViewById(R.id.iv_icon);
        // Icons load asynchronously from their URLs. The states are checked again after the load,
        // so the redraw must not reset them.
        waitUntil(() -> icon.getLoadingState() == AsyncImageView.STATE_LOADED);
        assertEquals("打开", text(row(main, "Flash Calculator 计算器"), R.id.tv_state));
        assertEquals("下载", text(row(main, "File Explorer 文件管理"), R.id.tv_state));
    }

    @Test
    public void pullToRefreshReloadsAndStopsOnSuccessAndOnFailure() {
        MainActivity main = start(true);
        PullToRefreshListView pull = main.findViewById(R.id.lv_container);
        // The pull must leave the list refreshing until settle() delivers the reply.
        pullDown(pull);
        assertTrue(pull.isRefreshing());
        settle();
        assertFalse(pull.isRefreshing());
        // With the server unreachable, a second refresh must still stop refreshing. It must also
        // toast the network error and keep the rows already shown.
        offline();
        pullDown(pull);
        assertTrue(pull.isRefreshing());
        settle();
        assertFalse(pull.isRefreshing());
        assertEquals(NET_ERROR, ShadowToast.getTextOfLatestToast());
        assertTrue(rows(main).contains("Quick Notes 速记本"));
    }

    @Test
    public void tapsOpenDetailGenreClassifyAndSearch() {
        MainActivity main = start(true);
        ListView list = list(main);
        View notes = row(main, "Quick Notes 速记本");
        // An item click opens the detail screen, with the tapped app passed as a serializable
        // extra.
        Intent detail = opened(() -> list.performItemClick(notes, list.getPositionForView(notes), 0));
        assertStarted(AppDetailActivity.class, detail);
        assertEquals("Quick Notes 速记本", ((ClassifyAppInfo) detail.getSerializableExtra("extra_app_model")).app_name);
        // The genre header's "more" link passes both the genre id and its name; the extra keys are
        // spelled as the app spells them.
        Intent genre = opened(() -> row(main, "实用工具").findViewById(R.id.ll_more).performClick());
        assertStarted(GenresActivity.class, genre);
        assertEquals(1, genre.getIntExtra("extra_gener_id", 0));
        assertEquals("实用工具", genre.getStringExtra("extra_gener_name"));
        assertOpens(ClassifyActivity.class, main.findViewById(R.id.ll_head));
        assertOpens(SearchActivity.class, main.findViewById(R.id.iv_search));
    }

    @Test
    public void drawerTogglesIgnoresListAndOpensItsEntries() {
        MainActivity main = start(true);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // iv_home toggles the right-hand drawer. frames() must follow each toggle before its state
        // can be read.
        main.findViewById(R.id.iv_home).performClick();
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals("未登录", text(main, R.id.tv_nickname));
        // Opening the drawer while signed out shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        View notes = row(main, "Quick Notes 速记本");
        // While the drawer is open, taps on the list and on search start nothing.
        assertNull(opened(() -> list(main).performItemClick(notes, list(main).getPositionForView(notes), 0)));
        assertNull(opened(main.findViewById(R.id.iv_search)::performClick));
        // Back closes the open drawer instead of starting the exit sequence.
        main.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        // Two taps in a row open and then close it again, which shows that it toggles.
        main.findViewById(R.id.iv_home).performClick();
        frames(drawer);
        main.findViewById(R.id.iv_home).performClick();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));

        // The avatar opens the login screen because no user is signed in.
        assertOpens(WeixinLoginActivity.class, main.findViewById(R.id.head));
        assertOpens(MyDownloadActivity.class, main.findViewById(R.id.ll_download));
        assertOpens(AppManagerActivity.class, main.findViewById(R.id.tv_app_manager));
        assertOpens(UpdateAppActivity.class, main.findViewById(R.id.ll_app_update));
        assertOpens(SettingActivity.class, main.findViewById(R.id.tv_setting));
        Intent help = opened(main.findViewById(R.id.tv_help)::performClick);
        assertStarted(WebViewActivity.class, help);
        assertEquals("http://store.example/index.php/page/help", help.getStringExtra("extra_url"));
        assertEquals("帮助", help.getStringExtra("extra_title"));

        // Favourites need a user: the tap toasts and opens login. After an OK result, main goes on
        // to favourites when it resumes.
        Intent login = opened(main.findViewById(R.id.ll_favorite)::performClick);
        assertStarted(WeixinLoginActivity.class, login);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // main is paused while the login screen runs, as it is during real navigation.
        // receiveResult then hands back that screen's own result code.
        controller.pause();
        Activity screen = signIn(login);
        shadowOf(main).receiveResult(login, shadowOf(screen).getResultCode(), null);
        controller.resume();
        assertStarted(MyFavoriteActivity.class, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void signedInDrawerShowsTheUserRefreshedAtStart() throws Exception {
        // The sign-in creates the user on the server. The stored user is then overwritten with an
        // old nickname but the same account id, so the refresh can find the account.
        signIn(null);
        UserSession session = UserSession.getInstance(app());
        String nickname = session.getUser().data.nickname;
        session.setUser(JsonParser.parse(User.class, "{\"data\":{\"account_id\":\"" + session.getAccountId()
                + "\",\"nickname\":\"旧昵称\",\"islogin\":true}}"));
        // Before the queued refresh is answered the drawer shows the stored nickname; after
        // settle() it shows the server's.
        MainActivity main = start(false);
        assertEquals("旧昵称", text(main, R.id.tv_nickname));
        settle();
        assertEquals(nickname, text(main, R.id.tv_nickname));
        AsyncImageView head = main.findViewById(R.id.head);
        waitUntil(() -> head.getLoadingState() == AsyncImageView.STATE_LOADED);
        // The decoded avatar must be 64 pixels wide, which shows that the server image was loaded
        // rather than the default.
        assertEquals(64, head.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void badgesShowAndClearWhenTheirEntryIsOpened() throws Exception {
        signIn(null);
        // App 301 is added to the favourites on the server directly, and an older Quick Notes is
        // installed, to raise the favourite and update badges.
        HttpsManager.execute(ApiRequests.createAddFav(UserSession.getInstance(app()).getAccountId(), 301));
        install("com.example.quicknotes", "2.0");
        MainActivity main = start(true);
        int[] badges = {R.id.iv_favorite_update, R.id.iv_download, R.id.iv_app_update};
        // The badges are in the order favourite, download, update; no download has happened yet.
        assertEquals(List.of(true, false, true), visible(main, badges));
        ShadowDialog.reset();
        // Tapping a row's state on mobile data asks for confirmation, and the positive button
        // starts the download. The row reads 安装 once it completes.
        row(main, "File Explorer 文件管理").findViewById(R.id.tv_state).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您正在使用移动网络，会消耗移动数据流量，是否继续下载？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(row(main, "File Explorer 文件管理"), R.id.tv_state).equals("安装"));
        assertEquals(List.of(true, true, true), visible(main, badges));
        assertOpens(MyFavoriteActivity.class, main.findViewById(R.id.ll_favorite));
        assertOpens(MyDownloadActivity.class, main.findViewById(R.id.ll_download));
        assertOpens(UpdateAppActivity.class, main.findViewById(R.id.ll_app_update));
        // After each entry has been opened, a pause, a resume and settle() re-check the badges,
        // and all of them must now be cleared.
        controller.pause().resume();
        settle();
        assertEquals(List.of(false, false, false), visible(main, badges));
    }

    @Test
    public void firstRunTipsShowInTurnThenNeverAgain() {
        MainActivity main = start(true);
        int[] tips = {R.id.fl_classify_tip, R.id.fl_more_tip};
        // Only the first tip shows at first. Tapping it reveals the second, and tapping that hides
        // both.
        assertEquals(List.of(true, false), visible(main, tips));
        main.findViewById(R.id.fl_classify_tip).performClick();
        assertEquals(List.of(false, true), visible(main, tips));
        main.findViewById(R.id.fl_more_tip).performClick();
        assertEquals(List.of(false, false), visible(main, tips));
        // A fresh launch shows neither tip, so having seen them is stored beyond the activity.
        assertEquals(List.of(false, false), visible(start(true), tips));
    }

    @Test
    public void newVersionShowsUpdateDialogAtMostOnceADay() {
        start(true);
        // The update dialog appears on launch because the server reports a newer app version.
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新版本：下载更快，界面更清爽。", ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        // The install button hands the APK URL to the system as an ACTION_VIEW intent.
        Intent view = opened(dialog.findViewById(R.id.tv_install)::performClick);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.appstore.example/files/apk/appstore-2.apk", view.getDataString());
        // After the reset, a second launch on the same day must open no dialog at all.
        ShadowDialog.reset();
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateTipsPostANotificationAtMostOnceADay() throws Exception {
        install("com.example.quicknotes", "2.0");
        install("com.example.calculator", "1.8.0");
        MainActivity main = start(true);
        // Only Quick Notes counts as needing an update, because the calculator's installed 1.8.0
        // does not. Hence the count of 1 in the title.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("您有1款应用需要更新！", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text lists each app name followed by two spaces.
        assertEquals("Quick Notes 速记本  ", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertStarted(UpdateAppActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_app_update).getVisibility());
        // Relaunching the same day must not post a second notification.
        start(true);
        assertEquals(1, notifications().size());
    }

    @Test
    public void backToastsFirstThenLeavesOnASecondPress() {
        MainActivity main = start(true);
        // The first back press only toasts; the second one finishes the activity.
        main.onBackPressed();
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedRequestsToastTheMessageAndLeaveTheScreenUsable() throws Exception {
        // The first, online launch saves the index, which the offline launch then shows along with
        // the network toast.
        start(true);
        offline();
        ShadowToast.reset();
        MainActivity main = start(true);
        assertEquals(NET_ERROR, ShadowToast.getTextOfLatestToast());
        assertTrue(rows(main).contains("Quick Notes 速记本"));
        assertOpens(SearchActivity.class, main.findViewById(R.id.iv_search));
        online();
        // The stored secret is one the server rejects. The launch must toast the invalid-login
        // message exactly once and reset the drawer to the signed-out state.
        WeiXinUser.writeToPref(app(), JsonParser.parse(WeiXinUser.class, "{\"data\":{\"account_secret_info\":\"expired\"}}"));
        ShadowToast.reset();
        main = start(true);
        assertEquals("登录信息无效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("未登录", text(main, R.id.tv_nickname));
    }

    private static ShadowLooper looper() {
        // In Robolectric's paused looper mode, posted main-thread work runs only when this looper
        // is idled.
        return shadowOf(Looper.getMainLooper());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the home screen; with settle, every request it starts is answered. */
    private MainActivity start(boolean settle) {
        // setup() runs create, start and resume. Each call replaces the controller, so later
        // pauses act on the newest screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (settle) {
            settle();
        }
        return controller.get();
    }

    /** Runs the held background tasks, and those their results start, until none is left. */
    private void settle() {
        // Idling first lets posted work queue its tasks. The loop repeats because a task's result
        // can start further tasks, and it ends once runAll() finds nothing to run.
        do {
            looper().idle();
        } while (tasks.runAll() > 0);
    }

    /** Nothing answers at the proxy port: the stand-in as if stopped. */
    private void offline() {
        System.setProperty("http.proxyPort", "1");
    }

    /** Signs in as a user does: the login screen's button, the WeChat stand-in, the app's login task. */
    private Activity signIn(Intent intent) {
        // The intent is null for a direct sign-in, or the one main sent when main is waiting for a
        // result.
        WeixinLoginActivity screen = Robolectric.buildActivity(WeixinLoginActivity.class, intent).setup().get();
        screen.findViewById(R.id.iv_login).performClick();
        settle();
        // The login screen finishes after a delay; 300 ms lets it run so that isFinishing() holds.
        looper().idleFor(Duration.ofMillis(300));
        assertTrue(UserSession.getInstance(app()).isLoggedIn(app()) && screen.isFinishing());
        return screen;
    }

    /**
     * Registers the package with a version and a MAIN/LAUNCHER activity, so the app sees it as
     * installed and launchable.
     */
    private static void install(String pkg, String version) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /** A finger dragged down the top of the list, far enough to release into a refresh. */
    private static void pullDown(View pull) {
        // y values in pixels, with events 20 ms apart. The last two share y=400 so that the finger
        // stops and then lifts at the same point.
        float[] ys = {20, 40, 120, 260, 400, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 100, ys[i], 0));
        }
        // 600 ms lets the release animation settle into the refreshing state.
        looper().idleFor(Duration.ofMillis(600));
    }

    /** DrawerLayout settles only as frames are drawn. */
    private static void frames(DrawerLayout drawer) {
        // Forty 16 ms frames, about 640 ms. computeScroll() advances the drawer's scroller on each
        // frame.
        for (int i = 0; i < 40; i++) {
            looper().idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The activity the action started, or null. */
    private static Intent opened(Runnable action) {
        // Cleared first, so that an intent started by an earlier step is not mistaken for this
        // action's.
        shadowOf(app()).clearNextStartedActivities();
        action.run();
        looper().idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> type, View view) {
        assertStarted(type, opened(view::performClick));
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static ListView list(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.lv_container)).getRefreshableView();
    }

    private static List<String> rows(MainActivity main) {
        ListView list = list(main);
        List<String> out = new ArrayList<>();
        // Builds a fresh view for every adapter item, including rows off screen, so every row's
        // text is collected.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    /** The shown row with this text. */
    private static View row(MainActivity main, String label) {
        ListView list = list(main);
        // Only rows attached to the ListView are searched, so a row that is scrolled off screen is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> out = new ArrayList<>();
            texts(list.getChildAt(i), out);
            if (out.contains(label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static List<Boolean> visible(Activity activity, int[] ids) {
        List<Boolean> out = new ArrayList<>();
        for (int id : ids) {
            out.add(activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
        return out;
    }

    /**
     * Depth-first walk that appends each TextView's text in layout order.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
