/*
 * Robolectric tests of the app detail screen, which is opened with an app model taken from the
 * index reply. They cover the header, description folding, screenshots, the header colour drawn
 * from the icon, tabs, the screenshot viewer, favourites behind login, sharing, downloading,
 * comment paging, the offline cache, likes and writing comments. Helpers start screens, drive
 * touch drags, wait on asynchronous work with waitUntil and read list rows while skipping header
 * and footer views. Native graphics mode gives bitmaps real pixels for the colour and progress-bar
 * checks.
 */
package cn.ralravex.applestore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cn.buding.common.cache.ImageCache;
import cn.buding.common.widget.AsyncImageView;
import cn.buding.share.*;
import cn.ralravex.applestore.activity.*;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.api.HttpsManager;
import cn.ralravex.applestore.model.*;
import cn.ralravex.applestore.model.Comment.CommentModel;
import cn.ralravex.applestore.widget.CommentDialog;
import cn.ralravex.applestore.widget.WeiXinLoginDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Issue 8: the app detail screen, its tabs, screenshot viewer, favourite, share, download and comments. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDetailTest extends StandInTestBase {

    @Test
    public void detailShowsHeaderDescriptionScreenshotsAndIconColour() throws Exception {
        AppDetailActivity a = open(app(101));
        assertEquals("Quick Notes 速记本", text(a, R.id.tv_app_name));
        // The genre name and size are separated by three spaces, and the size is given in
        // megabytes with one decimal.
        assertEquals("实用工具   0.4M", text(a, R.id.tv_app_size));
        // The fifth star of app 101's rating row must show the half-star drawable.
        ImageView lastStar = (ImageView) ((ViewGroup) a.findViewById(R.id.lv_app_level)).getChildAt(4);
        assertEquals(R.drawable.ic_half_start, shadowOf(lastStar.getDrawable()).getCreatedFromResId());
        TextView desc = (TextView) a.findViewById(R.id.tv_description);
        // The description is filled in asynchronously, unlike the header fields checked just
        // above, so the test waits before reading it.
        waitUntil(() -> desc.getText().length() > 0);
        assertEquals("随手记录想法和待办事项，支持分类和搜索。", desc.getText().toString());
        // The first tap unfolds the description to unlimited lines and relabels the toggle; the
        // second tap folds it back to three lines.
        a.findViewById(R.id.ll_open).performClick();
        assertEquals("隐藏" + Integer.MAX_VALUE, text(a, R.id.tv_open) + desc.getMaxLines());
        a.findViewById(R.id.ll_open).performClick();
        assertEquals("展开3", text(a, R.id.tv_open) + desc.getMaxLines());

        ViewGroup shots = (ViewGroup) a.findViewById(R.id.ll_img_container);
        // App 101 has three screenshots, with one child view for each.
        assertEquals(3, shots.getChildCount());
        AsyncImageView icon = (AsyncImageView) a.findViewById(R.id.iv_app_icon);
        // Waits until the last screenshot and the icon both reach loading state 2, after which the
        // icon's drawable is read as a bitmap.
        waitUntil(() -> shot(shots, 2).getLoadingState() == 2 && icon.getLoadingState() == 2);
        // The header background must be a flat colour equal to the icon's pixel at (5, 5).
        assertEquals(((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(5, 5),
                ((ColorDrawable) a.findViewById(R.id.ll_container_header).getBackground()).getColor());
    }

    @Test
    public void tabsSwitchByTapAndBySwipe() throws Exception {
        AppDetailActivity a = open(app(102));
        View detailTab = a.findViewById(R.id.tv_detail);
        View commentTab = a.findViewById(R.id.tv_comment);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Tapping the comment tab moves the pager to page 1, moves the selected state to that tab
        // and, for an app that is not installed, turns the bottom button into the prompt to
        // install before commenting.
        commentTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(commentTab.isSelected() && !detailTab.isSelected());
        assertEquals("下载安装后可评论", text(a, R.id.tv_download));
        // A rightward drag across the pager from x 40 to x 300 returns to page 0 and restores the
        // download label.
        swipe(pager, 40, 300, true);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(detailTab.isSelected() && !commentTab.isSelected());
        assertEquals("下载", text(a, R.id.tv_download));
    }

    @Test
    public void tappingScreenshotOpensViewerThereAndIndicatorFollowsSwipe() throws Exception {
        ViewGroup shots = (ViewGroup) open(app(103)).findViewById(R.id.ll_img_container);
        // App 103's screenshots are added asynchronously; waiting for four children ensures that
        // index 2 exists before it is tapped.
        waitUntil(() -> shots.getChildCount() == 4);
        shot(shots, 2).performClick();
        // The click only records a started intent, and that intent is then used to start the
        // viewer screen.
        Activity viewer = startScreen(AppDetailImageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The viewer opens on the tapped screenshot, and its indicator shows the same page.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, indicatorPage(viewer));
        // A leftward drag moves one page on, and the indicator follows it.
        swipe(pager, 300, 20, true);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, indicatorPage(viewer));
    }

    @Test
    public void favouriteAsksForLoginThenTogglesAndTheFavouritesListFollows() throws Exception {
        AppDetailActivity a = open(app(302));
        View star = a.findViewById(R.id.iv_favorite);
        // Tapping while logged out shows a toast and starts login for a result with request code
        // 100; once signed in and given RESULT_OK, the star becomes selected without another tap.
        star.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, login.requestCode);
        signIn(WeixinLoginActivity.class, login.intent);
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitUntil(star::isSelected);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(302L), favourites());

        // A fresh detail screen reads back the saved favourite; tapping it again removes the
        // favourite, and the favourites screen then lists nothing.
        View star2 = open(app(302)).findViewById(R.id.iv_favorite);
        waitUntil(star2::isSelected);
        star2.performClick();
        waitUntil(() -> !star2.isSelected());
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), favourites());
    }

    @Test
    public void shareSheetHandsTheAppToTheChosenChannel() throws Exception {
        ClassifyAppInfo app = app(301);
        AppDetailActivity a = open(app);
        waitUntil(() -> ((AsyncImageView) a.findViewById(R.id.iv_app_icon)).getLoadingState() == 2);
        // The sheet must offer exactly four channels, in this order.
        View sheet = shareSheet(a);
        ViewGroup buttons = (ViewGroup) sheet.findViewById(R.id.btn_container);
        String labels = "";
        for (int i = 0; i < buttons.getChildCount(); i++) {
            labels += text(buttons.getChildAt(i), R.id.text) + " ";
        }
        assertEquals("微信好友 朋友圈 微博 QQ好友 ", labels);
        // The Weixin share carries the app title, a fixed summary, a share page URL with the app
        // id, and the icon both as its URL and as its cached file, which is why the icon load was
        // awaited first.
        sheet.findViewById(R.id.weixin).performClick();
        assertEquals(ShareChannel.WEIXIN, ShareAction.getLastSharedChannel());
        ShareEntity entity = ShareAction.getLastSharedEntity();
        assertEquals("Chat Link 聊天", entity.getTitle());
        assertEquals("我在 应用头条 发现了很多很棒的应用，快来看看吧~", entity.getSummary());
        assertEquals("http://androidapp.example/index.php/page/share?app_id=301", entity.getUrl());
        assertEquals(app.app_icon, entity.getImageUrl());
        assertEquals(ImageCache.getInstance().getCachedFile(app.app_icon).getPath(), entity.getImagePath());
        assertEquals("分享成功啦~", ShadowToast.getTextOfLatestToast());

        // A QQ share, opened from a new sheet, is given no local image path.
        shareSheet(a).findViewById(R.id.qq).performClick();
        assertEquals(ShareChannel.QQ, ShareAction.getLastSharedChannel());
        assertNull(ShareAction.getLastSharedEntity().getImagePath());
    }

    @Test
    public void downloadButtonDownloadsOnWifiThenOffersInstall() throws Exception {
        // The connectivity shadow reports a connected wifi network before the screen opens.
        wifi();
        AppDetailActivity a = open(app(104));
        a.findViewById(R.id.tv_download).performClick();
        // The progress area shows as soon as the download starts; once the button reads the
        // install label, the size text ends in the 0.5M total and an intent with the APK MIME type
        // has been started.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_download_container).getVisibility());
        waitUntil(() -> "安装".equals(text(a, R.id.tv_download)));
        assertTrue(text(a, R.id.tv_total_size).endsWith("/0.5M"));
        assertEquals("application/vnd.android.package-archive",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }

    @Test
    public void commentsPageOnAtTheEndOfTheListUntilAnEmptyPage() throws Exception {
        // App 101's comments come three per page, so the loop keeps dragging up until the footer
        // reports that there is no more data.
        ListView list = comments(open(app(101)));
        waitUntil(() -> rows(list).size() >= 3);
        TextView bar = (TextView) list.findViewById(android.R.id.text1);
        waitUntil(() -> {
            swipe(list, 200, 20, false);
            list.requestLayout(); // a short list that can't scroll reports its end on layout
            return "没有更多数据了".equals(bar.getText().toString());
        });
        List<CommentModel> rows = rows(list);
        // Five comments in all; paging stops after the empty third page.
        assertEquals(5, rows.size());
        assertEquals("Nice little app.", rows.get(4).content);
    }

    @Test
    public void appWithoutScreenshotsOrCommentsShowsDescriptionAndEmptyState() throws Exception {
        // App 403 has neither screenshots nor comments, so after the description loads, the
        // screenshot row stays empty and the comment tab shows its empty view.
        AppDetailActivity a = open(app(403));
        TextView desc = (TextView) a.findViewById(R.id.tv_description);
        waitUntil(() -> desc.getText().length() > 0);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.ll_img_container)).getChildCount());
        ListView list = comments(a);
        waitUntil(() -> a.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).size());
    }

    @Test
    public void offlineTheCommentTabShowsOnlyThisAppsSavedPageAndToasts() throws Exception {
        ClassifyAppInfo saved = app(303);
        ClassifyAppInfo other = app(401);
        // Opening app 303 while online lets its first comment page be saved; the proxy port is
        // then pointed at a closed socket so that every later request fails.
        ListView online = comments(open(saved));
        waitUntil(() -> rows(online).size() == 2);
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 picks a free port, and closing the socket straight away leaves nothing
        // listening there.
        try (ServerSocket dead = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
        }
        try {
            // Offline, app 303 still shows its two saved comments along with a network toast,
            // while app 401, never opened before, shows none.
            assertEquals(2, rows(comments(open(saved))).size());
            waitUntil(() -> "哎呀，网络好像不太好，检查一下吧".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, rows(comments(open(other))).size());
        } finally {
            // Restoring the proxy port keeps later tests online even when an assertion fails.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void likeShowsPlusOneIsSentOnceAndRemembered() throws Exception {
        ListView list = comments(open(app(201)));
        // Waits until the list has more than one child view, so that the first comment row exists.
        waitUntil(() -> list.getChildCount() > 1);
        View row = list.getChildAt(0);
        long before = Long.parseLong(text(row, R.id.tv_num));
        // A like selects the icon, raises the shown count by one at once and starts the plus-one
        // animation; the server's count catches up asynchronously.
        row.findViewById(R.id.iv_praise).performClick();
        assertTrue(row.findViewById(R.id.iv_praise).isSelected());
        assertEquals(String.valueOf(before + 1), text(row, R.id.tv_num));
        assertNotNull(row.findViewById(R.id.tv_comment_plus).getAnimation());
        waitUntil(() -> likes(201) == before + 1);

        // A reopened screen shows the like as already given; a second tap only shows a toast, and
        // the server's count stays one above the starting value.
        ListView again = comments(open(app(201)));
        waitUntil(() -> again.getChildCount() > 1);
        View praise = again.getChildAt(0).findViewById(R.id.iv_praise);
        assertTrue(praise.isSelected());
        praise.performClick();
        assertEquals("您已顶过啦", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, likes(201));
    }

    @Test
    public void commentNeedsLoginThenIsSentAndListed() throws Exception {
        // Registering the package with a launcher activity makes app 102 count as installed, so
        // the comment tab's button offers to write a comment.
        install("com.example.calculator", "1.8.0");
        AppDetailActivity a = open(app(102));
        ListView list = comments(a);
        assertEquals("我要评论", text(a, R.id.tv_download));
        a.findViewById(R.id.tv_download).performClick();
        // Commenting while logged out opens the login dialog for a result; after a successful
        // sign-in, the screen opens the comment dialog for a result as well.
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WeiXinLoginDialog.class.getName(), login.intent.getComponent().getClassName());
        signIn(WeiXinLoginDialog.class, login.intent);
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
        IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        Activity dialog = startScreen(CommentDialog.class, open.intent);
        ((EditText) dialog.findViewById(R.id.et_comment)).append("按键手感不错");
        // Six characters have been typed, so the counter reads 6/140.
        assertEquals("6/140", text(dialog, R.id.tv_count));
        dialog.findViewById(R.id.tv_submit).performClick();
        waitUntil(dialog::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Returning RESULT_OK from the dialog reloads the comments, and the new comment heads the
        // list under a generated author name.
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, null);
        waitUntil(() -> "按键手感不错".equals(rows(list).isEmpty() ? null : ((CommentModel) rows(list).get(0)).content));
        assertTrue(((CommentModel) rows(list).get(0)).author_name.startsWith("微信用户"));
    }

    @Test
    public void commentDialogLimitsLengthKeepsTheDraftAndRefusesBlankText() throws Exception {
        // Text is capped at 140 characters: appending 150 leaves 140, and appending one more
        // changes nothing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDialog.class)
                .putExtra("extra_app_model", app(202));
        Activity dialog = startScreen(CommentDialog.class, intent);
        assertFalse(dialog.findViewById(R.id.tv_submit).isEnabled());
        EditText edit = (EditText) dialog.findViewById(R.id.et_comment);
        edit.append("玩".repeat(150));
        assertEquals(140, edit.length());
        edit.append("好");
        assertEquals(140, edit.length());
        assertEquals("140/140", text(dialog, R.id.tv_count));
        // Closing keeps the draft, so a new dialog for the same app opens with all 140 characters
        // and with submit enabled.
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(dialog.isFinishing());

        Activity again = startScreen(CommentDialog.class, intent);
        EditText edit2 = (EditText) again.findViewById(R.id.et_comment);
        assertEquals(140, edit2.length());
        assertTrue(again.findViewById(R.id.tv_submit).isEnabled());
        // Text of spaces only counts as zero characters; submitting it shows a toast and leaves
        // the dialog open.
        edit2.setText("   ");
        assertEquals("0/140", text(again, R.id.tv_count));
        again.findViewById(R.id.tv_submit).performClick();
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xxhdpi")
    public void progressBarTrackFillsRightInsideItsFrame() throws Exception {
        View bar = open(app(101)).findViewById(R.id.pb_progress);
        // The bar is measured and laid out by hand at 300 by 30 px and then drawn into a bitmap;
        // at xxhdpi, 1dp is 3 px.
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 300, 30);
        Bitmap drawn = Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // the 1dp (3 px) frame edges the bar and the track colour starts half a frame line inside
        assertEquals(0xFFDDDDDD, drawn.getPixel(150, 2));
    }

    /**
     * Finds the app with this id across all index sections; an id found in none of them fails the
     * test.
     */
    private static ClassifyAppInfo app(long id) throws Exception {
        for (IndexApp.Classify genre : ((IndexApp) HttpsManager.execute(ApiRequests.createIndex())).data) {
            for (ClassifyAppInfo app : genre.apps_info) {
                if (app.app_id == id) {
                    return app;
                }
            }
        }
        throw new AssertionError("no app " + id);
    }

    /**
     * Starts the detail screen with the app model passed in the extra_app_model extra.
     */
    private static AppDetailActivity open(ClassifyAppInfo app) {
        return startScreen(AppDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AppDetailActivity.class).putExtra("extra_app_model", app));
    }

    private static String text(Object in, int id) {
        // Accepts either an activity, which is searched from its decor view, or any view.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static AsyncImageView shot(ViewGroup shots, int i) {
        return (AsyncImageView) shots.getChildAt(i).findViewById(R.id.image);
    }

    /**
     * Switches to the comment tab and runs the pending main-looper work before returning the
     * comment list.
     */
    private static ListView comments(AppDetailActivity a) {
        a.findViewById(R.id.tv_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) a.findViewById(R.id.lv_commment_container);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(ListView list) {
        List<T> items = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            items.add((T) list.getItemAtPosition(i));
        }
        return items;
    }

    /**
     * Taps login, waits for the success toast, then runs 300 ms of posted main-looper work before
     * checking that the screen set RESULT_OK.
     */
    private static void signIn(Class<? extends Activity> screen, Intent intent) {
        Activity login = startScreen(screen, intent);
        login.findViewById(R.id.iv_login).performClick();
        waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /**
     * Opens the favourites screen and waits until it shows rows or its no-app view, then returns
     * the app ids in list order.
     */
    private static List<Long> favourites() {
        Activity screen = startScreen(MyFavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFavoriteActivity.class));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_container)).getRefreshableView();
        waitUntil(() -> !rows(list).isEmpty() || screen.findViewById(R.id.fl_no_app).getVisibility() == View.VISIBLE);
        List<Long> ids = new ArrayList<>();
        rows(list).forEach(app -> ids.add(((ClassifyAppInfo) app).app_id));
        return ids;
    }

    /**
     * The share sheet is a fragment tagged fragment_share; idling the looper lets its transaction
     * commit before the view is looked up.
     */
    private static View shareSheet(AppDetailActivity a) {
        a.findViewById(R.id.iv_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag("fragment_share").getView();
    }

    /**
     * The server's like count for the first comment on page 0; a failure is rethrown as
     * AssertionError, so the method can be called inside waitUntil lambdas.
     */
    private static long likes(long appId) {
        try {
            return ((Comment) HttpsManager.execute(ApiRequests.createComments(appId, 0))).data[0].like_num;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the indicator's private currentPage field by reflection.
     */
    private static int indicatorPage(Activity viewer) throws Exception {
        View indicator = viewer.findViewById(R.id.indicator);
        Field field = indicator.getClass().getDeclaredField("currentPage");
        field.setAccessible(true);
        return field.getInt(indicator);
    }

    /** A finger drag across the view, horizontal or vertical, between the two offsets. */
    private static void swipe(View view, float from, float to, boolean horizontal) {
        // Sends twelve events 10 ms apart: DOWN at the start, ten MOVE steps and UP at the end,
        // while the other axis stays at the view's middle. For example, 40 to 300 advances 26 px
        // per step and reaches 300 on the tenth move.
        long t = SystemClock.uptimeMillis();
        float across = (horizontal ? view.getHeight() : view.getWidth()) / 2f;
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float at = from + (to - from) * Math.min(i, 10) / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action,
                    horizontal ? at : across, horizontal ? across : at, 0));
        }
        // Runs whatever the gesture posted, such as page settling or list loading, before the
        // caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes the connectivity manager report a connected wifi network as the active one.
     */
    private static void wifi() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity"))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Installs the package with a main activity that has a launcher intent filter, so the app
     * counts as installed and can be launched.
     */
    private static void install(String pkg, String version) {
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        spm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
    }
}
