/*
 * Covers WeChat sign-in through WeixinLoginActivity and WeiXinLoginDialog, the session kept in
 * UserSession and in preferences, sign-out from SettingActivity, and MyFavoriteActivity's list as
 * the server fills it. Background tasks run freely here, so tests wait with waitUntil on toasts,
 * image loading states or row counts. WXAPIFactory.setNextErrCode picks the outcome of the next
 * login, and an auth answer can also be delivered as a broadcast. Favourites are added straight
 * through HttpsManager.execute, and the screen shows them after a resume or a pull. Going offline
 * sets http.proxyPort to 1 and restores it in a finally block.
 */
package cn.ralravex.applestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.buding.common.widget.AsyncImageView;
import cn.ralravex.applestore.activity.AppDetailActivity;
import cn.ralravex.applestore.activity.MainActivity;
import cn.ralravex.applestore.activity.MyFavoriteActivity;
import cn.ralravex.applestore.activity.SearchActivity;
import cn.ralravex.applestore.activity.SettingActivity;
import cn.ralravex.applestore.activity.WeixinLoginActivity;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.api.HttpsManager;
import cn.ralravex.applestore.download.DownloadManager;
import cn.ralravex.applestore.helper.UserSession;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.User;
import cn.ralravex.applestore.model.WeiXinUser;
import cn.ralravex.applestore.widget.WeiXinLoginDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Issue 10: WeChat sign-in, the lasting session, sign-out and the favourites list. */
public class SignInFavoritesTest extends StandInTestBase {

    @Test
    public void signInFromFavouritesClosesWithOkAndMainGoesOnToFavourites() {
        MainActivity main = startScreen(MainActivity.class, null);
        // Signed out, the favourites entry toasts and starts the login screen.
        main.findViewById(R.id.ll_favorite).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = nextStarted(WeixinLoginActivity.class);

        // Started with main's own intent, so the result goes back to main.
        WeixinLoginActivity screen = startScreen(WeixinLoginActivity.class, login);
        screen.findViewById(R.id.iv_login).performClick();
        waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // The login screen finishes 300 ms after the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        User user = UserSession.getInstance(main).getUser();
        assertFalse(user.isEmpty());
        assertTrue(user.data.nickname.startsWith("微信用户"));

        // Handing main the OK result makes it go on to favourites.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertNotNull(nextStarted(MyFavoriteActivity.class));
    }

    @Test
    public void loginDialogCancelledFailedOrForgedAnswersStoreNothing() {
        WeiXinLoginDialog dialog = startScreen(WeiXinLoginDialog.class, null);
        // Error code -2 is reported as a cancelled login and -1 as a failed one.
        WXAPIFactory.setNextErrCode(-2);
        dialog.findViewById(R.id.iv_login).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您已取消微信登录", ShadowToast.getTextOfLatestToast());
        WXAPIFactory.setNextErrCode(-1);
        dialog.findViewById(R.id.iv_login).performClick();
        waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));

        // The reset makes the next wait see a new toast rather than the earlier identical failure
        // text.
        ShadowToast.reset();
        // A broadcast whose state does not match the dialog's own request must be rejected. It
        // must toast a failure, leave the dialog open and store nothing.
        dialog.sendBroadcast(new Intent(WXAPIFactory.ACTION_GET_WEIXIN_AUTH)
                .putExtra("EXTRA_WEIXIN_AUTH_STATE", "forged").putExtra("EXTRA_WEIXIN_AUTH_ERR_CODE", 0)
                .putExtra("EXTRA_WEIXIN_AUTH_CODE", "0123"));
        waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // 400 ms is longer than the 300 ms finish delay seen on success, so the dialog staying
        // open is meaningful.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(dialog.isFinishing());
        assertFalse(UserSession.getInstance(dialog).isLoggedIn(dialog));
        assertNull(User.readFromPref(dialog));
        assertNull(WeiXinUser.readFromPref(dialog));

        // A real login still succeeds after the rejected answer.
        dialog.findViewById(R.id.iv_login).performClick();
        waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(UserSession.getInstance(dialog).isLoggedIn(dialog));
    }

    @Test
    public void signedInStateLastsAfterRestart() throws Exception {
        User user = signIn();
        // The singletons are dropped, so the next screen has to rebuild the session from
        // preferences, as after a restart.
        resetSingletons();

        MainActivity main = startScreen(MainActivity.class, null);
        assertEquals(user.data.nickname, ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        AsyncImageView head = main.findViewById(R.id.head);
        waitUntil(() -> head.getLoadingState() == AsyncImageView.STATE_LOADED);
        String secret = WeiXinUser.readFromPref(main).data.account_secret_info;
        // The stored secret must be 24 lowercase hex characters.
        assertTrue(secret, secret.matches("[0-9a-f]{24}"));
        // Later requests carry the stored secret as the account_secret_info query parameter.
        assertTrue(ApiRequests.createIndex().buildUrl(true, false).contains("account_secret_info=" + secret));
    }

    @Test
    public void signOutFromSettingsClearsSessionAndDrawer() {
        SettingActivity guest = startScreen(SettingActivity.class, null);
        // A guest sees no sign-out entry.
        assertEquals(View.GONE, guest.findViewById(R.id.tv_login_out).getVisibility());
        signIn();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView nickname = main.findViewById(R.id.tv_nickname);
        assertTrue(nickname.getText().toString().startsWith("微信用户"));
        AsyncImageView head = main.findViewById(R.id.head);
        AsyncImageView home = main.findViewById(R.id.iv_home);
        // Waits until both the drawer avatar and the home icon have loaded the user's image.
        waitUntil(() -> head.getLoadingState() == AsyncImageView.STATE_LOADED
                && home.getLoadingState() == AsyncImageView.STATE_LOADED);
        assertNotEquals(R.drawable.ic_head_image, shadowOf(head.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.tv_setting).performClick();
        // main is paused while settings is on top, and resumed after sign-out to pick up the
        // change.
        mainController.pause();
        SettingActivity settings = startScreen(SettingActivity.class, nextStarted(SettingActivity.class));
        View logout = settings.findViewById(R.id.tv_login_out);
        assertEquals(View.VISIBLE, logout.getVisibility());
        // Sign-out toasts, closes settings and clears the session.
        logout.performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        mainController.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("未登录", nickname.getText().toString());
        // On resume, both images fall back to their default drawables.
        assertEquals(R.drawable.ic_head_image, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_home, shadowOf(home.getDrawable()).getCreatedFromResId());
        assertFalse(UserSession.getInstance(main).isLoggedIn(main));
        // After sign-out the stored users read back as empty objects, not null; a user who never
        // signed in reads back as null.
        assertTrue(User.readFromPref(main).isEmpty());
        assertTrue(WeiXinUser.readFromPref(main).isEmpty());
    }

    @Test
    public void favouritesFollowServerAndDetailScreenWithRecommendationsWhenEmpty() throws Exception {
        startScreen(MainActivity.class, null);
        // The main screen's load fills AppManager's most-used data first. The empty favourites
        // screen then shows six recommended apps.
        waitUntil(() -> cn.ralravex.applestore.config.AppManager.getInstance(
                RuntimeEnvironment.getApplication()).getMostUsed() != null);
        User user = signIn();

        ActivityController<MyFavoriteActivity> controller = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
        MyFavoriteActivity favourites = controller.get();
        View empty = favourites.findViewById(R.id.fl_no_app);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        ViewGroup recommended = (ViewGroup) favourites.findViewById(R.id.ll_bar_container);
        assertEquals(6, recommended.getChildCount());
        recommended.getChildAt(0).performClick();
        assertNotNull(nextStarted(AppDetailActivity.class));
        favourites.findViewById(R.id.tv_to_search).performClick();
        assertNotNull(nextStarted(SearchActivity.class));

        // The favourite is added on the server only; the resume makes the screen reload and show
        // it.
        HttpsManager.execute(ApiRequests.createAddFav(user.data.account_id, 101));
        controller.pause().resume();
        PullToRefreshListView pull = (PullToRefreshListView) favourites.findViewById(R.id.lv_container);
        ListView list = pull.getRefreshableView();
        waitUntil(() -> pull.getVisibility() == View.VISIBLE && rows(list).getCount() == 1);
        // The second favourite appears through pull-to-refresh, and the empty view hides once rows
        // exist.
        HttpsManager.execute(ApiRequests.createAddFav(user.data.account_id, 102));
        pullDown(pull);
        waitUntil(() -> rows(list).getCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());

        View row = rows(list).getView(0, null, list);
        assertEquals("Flash Calculator 计算器", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
        // List positions count the header views, so the first row's position is offset by the
        // header count.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        controller.pause();
        AppDetailActivity detail = startScreen(AppDetailActivity.class, nextStarted(AppDetailActivity.class));
        View star = detail.findViewById(R.id.iv_favorite);
        // The star is selected once the detail screen knows the app is a favourite. Tapping it
        // unfavourites the app, and on resume the list drops to one row.
        waitUntil(star::isSelected);
        star.performClick();
        waitUntil(() -> !star.isSelected());
        detail.finish();
        controller.resume();
        waitUntil(() -> rows(list).getCount() == 1);
        View left = rows(list).getView(0, null, list);
        assertEquals("Quick Notes 速记本", ((TextView) left.findViewById(R.id.tv_app_name)).getText().toString());

        TextView state = left.findViewById(R.id.tv_state);
        assertEquals("下载", state.getText().toString());
        state.performClick();
        // The mobile-data confirmation must be accepted before the download manager has a task for
        // the app's download URL.
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClassifyAppInfo app = (ClassifyAppInfo) rows(list).getItem(0);
        assertNotNull(DownloadManager.getInstance(favourites).findTask(app.app_download));
        // The row reads 安装 once the app's state reaches 6.
        waitUntil(() -> app.state == 6);
        TextView done = rows(list).getView(0, null, list).findViewById(R.id.tv_state);
        assertEquals("安装", done.getText().toString());
    }

    @Test
    public void favouritesShowTheSavedCopyWhenTheServerCannotBeReached() throws Exception {
        User user = signIn();
        HttpsManager.execute(ApiRequests.createAddFav(user.data.account_id, 201));
        ActivityController<MyFavoriteActivity> online = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
        ListView list = ((PullToRefreshListView) online.get().findViewById(R.id.lv_container)).getRefreshableView();
        waitUntil(() -> rows(list).getCount() == 1);
        // The first screen is destroyed, so the offline screen is a fresh launch.
        online.pause().stop().destroy();

        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            MyFavoriteActivity offline = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
            // The network toast shows, yet the favourites saved by the online load still fill the
            // list, and the empty view stays hidden.
            waitUntil(() -> "哎呀，网络好像不太好，检查一下吧".equals(ShadowToast.getTextOfLatestToast()));
            ListView saved = ((PullToRefreshListView) offline.findViewById(R.id.lv_container)).getRefreshableView();
            assertEquals(1, rows(saved).getCount());
            assertEquals("Star Chess 象棋", ((ClassifyAppInfo) rows(saved).getItem(0)).app_name);
            assertEquals(View.GONE, offline.findViewById(R.id.fl_no_app).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void failedFavouriteDownloadIsRetriedFromItsRow() throws Exception {
        User user = signIn();
        HttpsManager.execute(ApiRequests.createAddFav(user.data.account_id, 101));
        MyFavoriteActivity favourites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.lv_container)).getRefreshableView();
        waitUntil(() -> rows(list).getCount() == 1);
        ClassifyAppInfo app = (ClassifyAppInfo) rows(list).getItem(0);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            rows(list).getView(0, null, list).findViewById(R.id.tv_state).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // With the server unreachable, the download ends in state 7 and its row offers a
            // retry.
            waitUntil(() -> app.state == 7);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        TextView retry = rows(list).getView(0, null, list).findViewById(R.id.tv_state);
        assertEquals("重试", retry.getText().toString());
        // Retry runs with the server back. It needs no confirmation: the row reads 暂停 at once and
        // then finishes.
        retry.performClick();
        TextView running = rows(list).getView(0, null, list).findViewById(R.id.tv_state);
        assertEquals("暂停", running.getText().toString());
        waitUntil(() -> app.state == 6);
    }

    private static ListAdapter rows(ListView list) {
        // The pull-to-refresh list wraps its adapter for headers; the inner adapter counts only
        // the app rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private User signIn() {
        // No intent is passed, so no caller waits for a result. The signed-in user is read from
        // the session.
        WeixinLoginActivity screen = startScreen(WeixinLoginActivity.class, null);
        screen.findViewById(R.id.iv_login).performClick();
        waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.isFinishing());
        return UserSession.getInstance(screen).getUser();
    }

    private static void pullDown(View view) {
        // Event times start at uptimeMillis so that the view takes them as current.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Down at y=10, then seventeen moves from y=40 to 1000 in 60 px steps, then up at 1000. No
        // looper idling follows; callers wait on the row count instead.
        for (int y = 40; y <= 1000; y += 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
    }
}
