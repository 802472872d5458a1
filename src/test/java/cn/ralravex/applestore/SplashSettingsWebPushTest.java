/*
 * Robolectric tests for the splash advert, the guide pager, the settings and about screens, the
 * in-app browser, link redirects, push messages and analytics. Each test builds screens through
 * Robolectric and runs the main looper so posted work lands. It then checks views, toasts,
 * dialogs, the intents the app started and the parameters the inherited server recorded. Started
 * intents are read with next, which removes one intent per call, so a test must read them in the
 * order they were started. storeAdvert has to run before splash(), and push posts its message
 * before notification looks up the result by id.
 */
package cn.ralravex.applestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.buding.common.cache.FileCache;
import cn.buding.common.util.PackageUtil;
import cn.buding.common.util.SerializeUtil;
import cn.buding.share.ShareAction;
import cn.buding.share.ShareChannel;
import cn.ralravex.applestore.activity.AboutActivity;
import cn.ralravex.applestore.activity.GuideActivity;
import cn.ralravex.applestore.activity.MainActivity;
import cn.ralravex.applestore.activity.RedirectActivity;
import cn.ralravex.applestore.activity.SearchActivity;
import cn.ralravex.applestore.activity.SettingActivity;
import cn.ralravex.applestore.activity.SplashActivity;
import cn.ralravex.applestore.activity.WebViewActivity;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.config.AppSettings;
import cn.ralravex.applestore.database.AdvertDao;
import cn.ralravex.applestore.helper.PushManager;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.model.Advert;
import cn.ralravex.applestore.widget.CirclePageIndicator;
import cn.ralravex.applestore.widget.UpdateDialog;

import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/** Issue 12: splash advert, guide, settings, about, in-app browser, links, push and analytics. */
public class SplashSettingsWebPushTest extends StandInTestBase {

    /**
     * PAGE already carries a query, so the browser has to add its own parameters after an "&"; the
     * check at 173 relies on this.
     */
    private static final String PAGE = "http://page.example/a?x=1";

    @Test
    public void savedAdvertShowsAfterFirstLaunchAndTapOpensItsPage() {
        storeAdvert(0, "http://ad.example/0", true);
        SplashActivity splash = splash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.advert).getVisibility());
        assertNotNull(((ImageView) splash.findViewById(R.id.ad_image)).getDrawable());
        splash.findViewById(R.id.ad_image).performClick();
        // This check fails if the splash starts anything else first, for example MainActivity.
        Intent next = next(WebViewActivity.class);
        assertEquals("http://ad.example/0", next.getStringExtra("extra_url"));
        assertTrue(next.getBooleanExtra("extra_back_to_main_enabled", false));
        assertTrue(splash.isFinishing());
    }

    /**
     * Every storeAdvert call writes row _id 1, so each one replaces the advert before the next
     * splash() is built.
     */
    @Test
    public void advertTypesOpenBrowserOrLinkJumpOutSkipsAndNoImageGoesOn() {
        storeAdvert(1, "http://ad.example/1", true);
        splash().findViewById(R.id.ad_image).performClick();
        // next(null) accepts any component, so for type 1 only the handed-over URL is checked.
        assertEquals("http://ad.example/1", next(null).getDataString());
        storeAdvert(3, "qm-pp://app/3", true);
        splash().findViewById(R.id.ad_image).performClick();
        Intent link = next(null);
        assertEquals("qm-pp://app/3", link.getDataString());
        assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
        // This splash is built over the type 3 row stored above; here it is skipped rather than
        // tapped.
        splash().findViewById(R.id.jump_out).performClick();
        next(MainActivity.class);
        // The image key comes from this URL's hash, so no earlier cached image matches it and the
        // advert panel stays hidden.
        storeAdvert(0, "http://ad.example/none", false);
        SplashActivity plain = splash();
        assertEquals(View.GONE, plain.findViewById(R.id.advert).getVisibility());
        // idle() would not run delayed tasks, so the clock is moved 1100 ms forward, and the move
        // to MainActivity must fall inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        next(MainActivity.class);
    }

    @Test
    public void guideIndicatorFollowsSwipeAndStartOpensMain() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) guide.findViewById(R.id.indicator);
        // Two swipes go from page 0 to 1, then to 2; the indicator is only hidden once page 2 is
        // shown.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, currentPage(indicator));
        assertEquals(View.VISIBLE, indicator.getVisibility());
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, indicator.getVisibility());
        // The start button is searched for inside the pager, which is showing its last page at
        // this point.
        pager.findViewById(R.id.iv_start).performClick();
        next(MainActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void settingsShowAndStoreSwitchesCheckUpdateAndOpenAbout() {
        AppSettings settings = AppSettings.getInstance(app());
        // Notice is stored as off before the screen is built, so its box must start unchecked
        // while the other three start checked.
        settings.setNotice(false);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] ids = {R.id.cb_2g_download, R.id.cb_delete_apk, R.id.cb_notice, R.id.cb_update};
        boolean[] shown = {true, true, false, true};
        for (int i = 0; i < ids.length; i++) {
            CheckBox box = (CheckBox) activity.findViewById(ids[i]);
            assertEquals(shown[i], box.isChecked());
            // Each click flips its box, so afterwards the three true settings read false and
            // notice reads true; 141 and 142 check this.
            box.performClick();
        }
        assertFalse(settings.isDownloadOver2g() || settings.isDeleteApk() || settings.isAppUpdate());
        assertTrue(settings.isNotice());
        assertEquals(AppManager.getInstance(app()).getDownloadDir(), text(activity, R.id.tv_apk_path));

        activity.findViewById(R.id.tv_update).performClick();
        // The version check answers through the main looper, so waitUntil keeps idling until the
        // dialog appears.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        TextView tips = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips);
        assertEquals("新版本：下载更快，界面更清爽。", tips.getText().toString());
        // "true" matches the notice setting that the loop above switched on.
        assertEquals("true", server.lastParam("/home/checkNewVersion", "notification"));

        activity.findViewById(R.id.tv_about).performClick();
        // AboutActivity is built from the exact intent the settings screen started, so any extras
        // it added get through.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
        assertEquals("V 1.0", text(about, R.id.tv_version));
    }

    @Test
    public void sameVersionSaysLatestAndNoticeOffGoesOnRequests() {
        // The package's versionCode is changed before the screen is built, so the check sends 2
        // and the reply produces the toast instead of the dialog.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Notice starts on here, and one click turns it off, which is why the request carries
        // "false".
        activity.findViewById(R.id.cb_notice).performClick();
        activity.findViewById(R.id.tv_update).performClick();
        waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("false", server.lastParam("/home/checkNewVersion", "notification"));
    }

    @Test
    public void browserLoadsUrlWithParamsShowsTitleSharesPageAndCloses() {
        WebViewActivity web = web(false);
        WebView view = (WebView) web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        String loaded = shadow.getLastLoadedUrl();
        // The loaded URL must extend PAGE with app_name, version=1 and timestamp, all joined by
        // "&".
        assertTrue(loaded, loaded.startsWith(PAGE + "&") && loaded.contains("app_name=")
                && loaded.contains("version=1") && loaded.contains("timestamp="));
        // The shadow returns the clients the activity installed, so calling them directly
        // simulates the page finishing and its title arriving.
        shadow.getWebViewClient().onPageFinished(view, loaded);
        shadow.getWebChromeClient().onReceivedTitle(view, "页面标题");
        assertEquals("页面标题", text(web, R.id.title));
        // a tapped link is loaded once, by the client, and the WebView is told not to load it too
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, PAGE + "&next=1"));
        assertEquals(PAGE + "&next=1", shadow.getLastLoadedUrl());

        web.findViewById(R.id.share).performClick();
        // idle lets the fragment transaction commit before findFragmentByTag is called.
        idle();
        DialogFragment sheet = (DialogFragment) web.getSupportFragmentManager().findFragmentByTag("fragment_share");
        sheet.getDialog().findViewById(R.id.weixin).performClick();
        assertEquals(ShareChannel.WEIXIN, ShareAction.getLastSharedChannel());
        // What gets shared is the URL as loaded, extra parameters included, not the bare PAGE.
        assertEquals(loaded, ShareAction.getLastSharedEntity().getUrl());
        assertEquals("页面标题", ShareAction.getLastSharedEntity().getTitle());
        assertEquals("分享成功啦~", ShadowToast.getTextOfLatestToast());

        web.findViewById(R.id.close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void browserErrorPageReloadsAndBackWalksHistoryThenReturnsToMain() {
        WebViewActivity web = web(true);
        WebView view = (WebView) web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        View error = web.findViewById(R.id.error_page);
        // The error callback is called directly, just as a failed load would call it.
        shadow.getWebViewClient().onReceivedError(view, -2, "net error", PAGE);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Tapping the error view must reload once, and a finished load must then hide it with
        // INVISIBLE rather than GONE.
        error.performClick();
        assertEquals(1, shadow.getReloadInvocations());
        shadow.getWebViewClient().onPageFinished(view, PAGE);
        assertEquals(View.INVISIBLE, error.getVisibility());

        // With two history entries the first back tap can go back, so the screen stays open.
        shadow.pushEntryToHistory(PAGE);
        shadow.pushEntryToHistory("http://page.example/b");
        web.findViewById(R.id.back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // The shadow's goBack used up a history entry, so with back-to-main enabled this tap opens
        // MainActivity with CLEAR_TOP and closes the browser.
        web.findViewById(R.id.back).performClick();
        Intent main = next(MainActivity.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(web.isFinishing());
    }

    @Test
    public void linksOpenInAppBrowserOrBrowserAndUnknownHostToasts() {
        // The target URL is encoded so that its own query stays inside the url parameter.
        redirect("qm-appstore://web?url=" + Uri.encode(PAGE));
        Intent web = next(WebViewActivity.class);
        assertEquals(PAGE, web.getStringExtra("extra_url"));
        assertTrue(web.getBooleanExtra("extra_back_to_main_enabled", false));
        redirect("qm-appstore://browser?url=" + Uri.encode("http://page.example/b"));
        Intent browser = next(null);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://page.example/b", browser.getDataString());
        // No toast so far shows that the web and browser links raised none, so the toast checked
        // next comes from the unknown host alone.
        assertNull(ShadowToast.getLatestToast());
        redirect("qm-appstore://nowhere");
        assertEquals("您当前版本不支持此连接，请升级至最新版本", ShadowToast.getTextOfLatestToast());
        // The two earlier intents were already taken by next, so any intent left now would have to
        // come from the unknown link.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pushIdGoesOnRequestsAndPassThroughMessageNotifiesWithItsPage() {
        // The registration result is posted, and idling lets the regId be set before the version
        // request uses it.
        PushManager.getInstance(app()).registerPush();
        idle();
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tv_update).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals(PushManager.getInstance(app()).getRegId(), server.lastParam("/home/checkNewVersion", "device_token"));

        // With passThrough 1 and a web link, the message must post notification 7, whose content
        // intent opens the in-app browser.
        push(1, "http://push.example/n", null, 7);
        Notification notification = notification(7);
        assertEquals("新应用上架", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://push.example/n", open.getStringExtra("extra_url"));
        assertTrue(open.getBooleanExtra("extra_back_to_main_enabled", false));
    }

    @Test
    public void pushLocalLinkOrNoLinkAndNotificationMessagesOpenTheirTarget() {
        // A local link becomes the data of the intent the notification opens.
        push(1, null, "qm-appstore://web?url=x", 8);
        assertEquals("qm-appstore://web?url=x", shadowOf(notification(8).contentIntent).getSavedIntent().getDataString());
        // With neither link set, the notification opens the splash screen.
        push(1, null, null, 9);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification(9).contentIntent).getSavedIntent().getComponent().getClassName());
        // With passThrough 0 no notification is posted; the app starts the screen directly from
        // the receiver.
        push(0, "http://push.example/now", null, 10);
        assertEquals("http://push.example/now", next(WebViewActivity.class).getStringExtra("extra_url"));
        push(0, null, null, 11);
        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, so it must
        // be set here.
        assertTrue((next(SplashActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void screensAndEventsReachUmengWithoutError() {
        // Debug mode makes MobclickAgent log, and the finally block turns it off again so later
        // tests don't inherit it.
        MobclickAgent.setDebugMode(true);
        try {
            ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
            search.get().findViewById(R.id.tv_clear).performClick();
            // Pausing ends the screen's session, after which its name should show up in the
            // umeng_general_config preferences, checked by polling.
            search.pause();
            SharedPreferences umeng = app().getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
            waitUntil(() -> umeng.getString("activities", "").contains(SearchActivity.class.getName()));
            assertNotNull(umeng.getString("session_id", null));
            // Any error log mentioning the app key or the on-call order fails the test.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                String msg = String.valueOf(item.msg).toLowerCase(Locale.ROOT);
                assertFalse(item.msg, item.type == Log.ERROR && (msg.contains("appkey")
                        || msg.contains("mobclick.on") || msg.contains("before onresume")));
            }
        } finally {
            MobclickAgent.setDebugMode(false);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Only runs tasks that are due now; delayed tasks need idleFor, as at 108.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next started activity; of the given class, or any when null. */
    private static Intent next(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, and unlike nextStarted in the base
        // class this helper skips nothing.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started", started);
        if (type != null) {
            assertEquals(type.getName(), started.getComponent().getClassName());
        }
        return started;
    }

    /** Stores the app's advert as the ad service would leave it, its image in FileCache or not. */
    private static void storeAdvert(int type, String url, boolean imageCached) {
        Advert advert = new Advert();
        advert.screen_type = type;
        advert.screen_url = url;
        // The image URL is built from the advert URL's hashCode, so each advert URL gets its own
        // cache key.
        advert.screen_img = "http://api.appstore.example/files/ad/" + url.hashCode() + ".png";
        if (imageCached) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 4×4 bitmap compressed to PNG gives real image bytes that the splash can decode
            // into a drawable.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            FileCache.getInstance().put(advert.screen_img, png.toByteArray());
        }
        ContentValues values = new ContentValues();
        // A fixed _id combined with replace leaves exactly one advert row in place.
        values.put("_id", 1);
        values.put("_data", SerializeUtil.serialize(advert));
        new AdvertStore(app()).put(values);
    }

    /**
     * Subclasses AdvertDao only to use its database and table name for a direct write.
     */
    private static class AdvertStore extends AdvertDao {
        AdvertStore(Context context) {
            super(context);
        }

        void put(ContentValues values) {
            // replace inserts the row, or overwrites an existing one with the same _id.
            getDatabase().replace(getTableName(), null, values);
        }
    }

    /** A launch after the first one (the guide was passed), as the ad shows then only. */
    private static SplashActivity splash() {
        // The flag's key starts with the current version code.
        SharedPrefs.putBoolean(app(), PackageUtil.getVersionCode(app()) + "key_been_used", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets work posted by the splash, such as loading the advert, finish before the test
        // checks views.
        idle();
        return splash;
    }

    private static void swipeLeft(ViewPager pager) {
        // The gesture sits at mid-height and moves from 90% of the width down to 9% (0.9 − 0.09×9)
        // over ten events spaced 10 ms apart.
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 9; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, pager.getWidth() * (0.9f - 0.09f * i), y, 0));
        }
        // Sixty 16 ms frames, about 960 ms in all, each followed by computeScroll, let the settle
        // scroll finish and the page change land.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static int currentPage(CirclePageIndicator indicator) throws Exception {
        // Reads the indicator's private field by reflection.
        Field field = CirclePageIndicator.class.getDeclaredField("currentPage");
        field.setAccessible(true);
        return field.getInt(indicator);
    }

    private static WebViewActivity web(boolean backToMain) {
        Intent intent = new Intent(app(), WebViewActivity.class).putExtra("extra_url", PAGE)
                .putExtra("extra_back_to_main_enabled", backToMain);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static void redirect(String link) {
        // setClass keeps ACTION_VIEW and the link as data, the way a tapped link would arrive, but
        // sends it straight to RedirectActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app(), RedirectActivity.class);
        Robolectric.buildActivity(RedirectActivity.class, intent).setup();
        idle();
    }

    /** Sends a message to the app's receiver as the push service does. */
    private static void push(int passThrough, String webLink, String localLink, int notifyId) {
        MiPushMessage message = new MiPushMessage();
        message.setPassThrough(passThrough);
        message.setTitle("新应用上架");
        message.setDescription("快来看看");
        message.setNotifyId(notifyId);
        Map<String, String> extra = new HashMap<>();
        // A missing link is stored as a null value under its key.
        extra.put("web_uri", webLink);
        extra.put("intent_uri", localLink);
        message.setExtra(extra);
        // setPackage limits delivery to this app's receivers; idle then runs the work they post.
        app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        idle();
    }

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification posted under that id, or null when none was posted.
        return shadowOf(manager).getNotification(id);
    }
}
