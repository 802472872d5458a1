/*
 * Exercises the update list, the update notification and the app manager through their screens.
 * Packages are placed in Robolectric's package manager by install(), so the app sees them as
 * installed apps. Network calls follow the http.proxyPort system property: one test points it at
 * an unusable port to make the server unreachable, and the @After method restores it. Package
 * changes are delivered by calling BootReceiver directly, and refreshes are triggered with
 * synthetic pull-down gestures. Asynchronous results are awaited with waitUntil, and screens
 * opened by clicks are built from the recorded started intents.
 */
package cn.ralravex.applestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import cn.ralravex.applestore.activity.AppDetailActivity;
import cn.ralravex.applestore.activity.AppManagerActivity;
import cn.ralravex.applestore.activity.MainActivity;
import cn.ralravex.applestore.activity.SearchActivity;
import cn.ralravex.applestore.activity.UpdateAppActivity;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.download.DownloadManager;
import cn.ralravex.applestore.download.DownloadTask;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.service.BootReceiver;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** App updates (UpdateAppActivity), the update notification and the app manager, run as a user runs them. */
public class UpdatesAppManagerTest extends StandInTestBase {

    /**
     * Package names that the update and manager tests install at chosen versions, flags and sizes.
     */
    private static final String NOTES = "com.example.quicknotes";
    private static final String CHESS = "com.example.starchess";
    /**
     * Prefix of the download URLs; a queued task is looked up by this prefix plus an app id and
     * ".apk".
     */
    private static final String APK = "http://api.appstore.example/files/apk/";

    /**
     * Runs after every test, so the unreachable port set in one test cannot leak into the next;
     * the property is pointed back at the base class's server.
     */
    @After
    public void online() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Test
    public void updateListShowsNewerVersionsOpensDetailRefreshesAndUpdatesAll() {
        // Version 2.0 is below the listed 2.3.1, so this package yields the one update row. The
        // calculator at 1.8.0 yields no row, which the count of one confirms.
        install(NOTES, "2.0", 0, 0);
        install("com.example.calculator", "1.8.0", 0, 0);
        UpdateAppActivity activity = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        ListView list = list(activity);
        // rows is the adapter inside the list's header wrapper, so its count and positions exclude
        // header and footer views.
        ListAdapter rows = rows(list);
        waitUntil(() -> rows.getCount() == 1);
        assertEquals("共 1 个应用，共 0.40 M", text(activity, R.id.tv_tips));
        View row = rows.getView(0, null, list);
        assertEquals("Quick Notes 速记本", text(row, R.id.tv_app_name));
        // The version cell joins the installed and offered versions with a dash, then the size:
        // 2.0 and 2.3.1, then 0.4M.
        assertEquals("2.0-2.3.1  0.4M", text(row, R.id.tv_app_version));
        assertEquals("更新", text(row, R.id.tv_state));
        TextView notes = (TextView) row.findViewById(R.id.tv_update_text);
        assertEquals("新增笔记置顶；修复了同步时偶尔丢失内容的问题。", notes.getText().toString());
        // Release notes start collapsed at two lines. Clicking the arrow expands them to 100
        // lines, which shows when the same row view is rebound through getView as the convert
        // view.
        assertEquals(2, notes.getMaxLines());
        row.findViewById(R.id.iv_arrow).performClick();
        assertEquals(100, ((TextView) rows.getView(0, row, list).findViewById(R.id.tv_update_text)).getMaxLines());

        // The click position is offset by the header count because performItemClick works in the
        // header-wrapped adapter's positions. The started detail intent carries the update flag
        // and the serialized app.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("extra_update_app_model", false));
        assertEquals(NOTES, ((ClassifyAppInfo) detail.getSerializableExtra("extra_app_model")).app_bundleid);

        // the system announces a newly installed old version; a pull fetches the list again
        install(CHESS, "1.1.9", 0, 0);
        // (Robolectric registers manifest receivers without their data scheme, so the system's call is made here)
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CHESS)));
        // The pull makes the screen fetch again, now for both installed old versions. The total in
        // the tips text grows from 0.40 M to 1.20 M.
        pullDown((PullToRefreshListView) activity.findViewById(R.id.lv_container));
        waitUntil(() -> rows.getCount() == 2);
        assertEquals("共 2 个应用，共 1.20 M", text(activity, R.id.tv_tips));

        // Update-all queues one download per row, keyed by its URL (apps 101 and 201). The second
        // row's state changes to the pause label while its download runs, and the test then waits
        // for both tasks to finish.
        activity.findViewById(R.id.tv_update).performClick();
        DownloadManager downloads = DownloadManager.getInstance(app());
        assertNotNull(downloads.findTask(APK + "101.apk"));
        assertNotNull(downloads.findTask(APK + "201.apk"));
        assertEquals("暂停", text(rows.getView(1, null, list), R.id.tv_state));
        waitUntil(() -> downloads.findTask(APK + "101.apk").getStatus() == DownloadTask.STATUS_FINISHED
                && downloads.findTask(APK + "201.apk").getStatus() == DownloadTask.STATUS_FINISHED);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nothingToUpdateShowsRecommendedAppsAndTheSearchLink() {
        // Only the calculator is installed, at a version with no update, so the update screen
        // falls into its empty state.
        install("com.example.calculator", "1.8.0", 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update entry is clicked only after AppManager reports a most-used value, so the main
        // screen's own loading has produced that value first.
        waitUntil(() -> AppManager.getInstance(app()).getMostUsed() != null);
        main.findViewById(R.id.ll_app_update).performClick();
        UpdateAppActivity activity = (UpdateAppActivity) next(UpdateAppActivity.class);
        ViewGroup recommended = (ViewGroup) activity.findViewById(R.id.ll_bar_container);
        waitUntil(() -> recommended.getChildCount() > 0);
        // Empty state: the no-app frame and the scroll view with recommendations are visible, the
        // list container is gone, and six recommended apps are shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_no_app).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollview).getVisibility());
        assertEquals(6, recommended.getChildCount());
        assertEquals("Chat Link 聊天", text(recommended.getChildAt(0), R.id.tv_app_name));
        // the rating is centred under the wider name, and its stars start at its own left edge
        ViewGroup stars = (ViewGroup) recommended.getChildAt(0).findViewById(R.id.lv_level);
        // NATIVE graphics mode gives real text measurement, so a name wider than the stars pushes
        // the rating group right of zero while its first star stays at the group's own left edge.
        assertTrue(stars.getLeft() > 0);
        assertEquals(0, stars.getChildAt(0).getLeft());

        recommended.getChildAt(0).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Chat Link 聊天", ((ClassifyAppInfo) detail.getSerializableExtra("extra_app_model")).app_name);
        // The search link under the recommendations opens SearchActivity.
        activity.findViewById(R.id.tv_to_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateNotificationOpensTheUpdateList() throws Exception {
        install(NOTES, "2.0", 0, 0);
        // Creating the main screen is enough to post an update notification once its check sees
        // the outdated package.
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Sending the notification's PendingIntent records a started activity, which next() then
        // builds.
        notification.contentIntent.send();
        UpdateAppActivity activity = (UpdateAppActivity) next(UpdateAppActivity.class);
        ListView list = list(activity);
        ListAdapter rows = rows(list);
        waitUntil(() -> rows.getCount() == 1);
        assertEquals("Quick Notes 速记本", text(rows.getView(0, null, list), R.id.tv_app_name));

        // the update is installed: the system replaces the package; the next fetch clears the saved list
        install(NOTES, "2.3.1", 0, 0);
        // Removal and then addition, in that order, as the system announces a package replacement.
        // The following pull fetches again and finds nothing newer than 2.3.1, so the empty state
        // shows.
        BootReceiver receiver = new BootReceiver();
        receiver.onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NOTES)));
        receiver.onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NOTES)));
        pullDown((PullToRefreshListView) activity.findViewById(R.id.lv_container));
        waitUntil(() -> activity.findViewById(R.id.fl_no_app).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_container).getVisibility());
    }

    /** The saved list shows on the next visit even when the server cannot be reached. */
    @Test
    public void unreachableServerToastsAndShowsTheSavedList() {
        install(NOTES, "2.0", 0, 0);
        // The first visit fetches and saves the list. Destroying it makes the second visit a new
        // instance that must rely on the saved copy.
        ActivityController<UpdateAppActivity> first = Robolectric.buildActivity(UpdateAppActivity.class).setup();
        ListAdapter firstRows = rows(list(first.get()));
        waitUntil(() -> firstRows.getCount() == 1);
        first.pause().stop().destroy();

        // Port 1 makes every proxied connection fail; online() restores the real port after the
        // test.
        System.setProperty("http.proxyPort", "1");
        // Clears earlier toasts so the wait below matches only this visit's network-error toast.
        ShadowToast.reset();
        UpdateAppActivity activity = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        ListView list = list(activity);
        ListAdapter rows = rows(list);
        waitUntil(() -> "哎呀，网络好像不太好，检查一下吧".equals(ShadowToast.getTextOfLatestToast()));
        // Even after the failure toast, the saved row is shown with the same version text as when
        // it was online.
        assertEquals(1, rows.getCount());
        assertEquals("2.0-2.3.1  0.4M", text(rows.getView(0, null, list), R.id.tv_app_version));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_container).getVisibility());

        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.lv_container);
        // A refresh that fails still ends the refreshing state and leaves the one saved row in
        // place.
        pullDown(pull);
        assertTrue(pull.isRefreshing());
        waitUntil(() -> !pull.isRefreshing());
        assertEquals(1, rows.getCount());
    }

    @Test
    public void appManagerListsUserAppsWithSizesUninstallsAndFollowsRemoval() {
        // Code size feeds the size column: 3,000,000 bytes shows as "3.00 MB" and 1,500,000 as
        // "1.50 MB", so the display divides by one million.
        install(NOTES, "2.0", 0, 3_000_000);
        // An updated system app is still listed, while a plain system app (FLAG_SYSTEM only) is
        // left out.
        install(CHESS, "1.1.9", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 1_500_000);
        install("com.example.systemtool", "1.0", ApplicationInfo.FLAG_SYSTEM, 100);
        ActivityController<AppManagerActivity> controller = Robolectric.buildActivity(AppManagerActivity.class).setup();
        AppManagerActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.lv);
        waitForList();
        assertEquals("3.00 MB", sizeOf(list, NOTES));
        assertEquals("1.50 MB", sizeOf(list, CHESS));
        List<String> names = names(list);
        assertFalse(names.toString(), names.contains("com.example.systemtool"));
        assertNotNull(((ImageView) row(list, NOTES).findViewById(R.id.iv_app_icon)).getDrawable());

        CheckBox all = (CheckBox) activity.findViewById(R.id.cb_uninstall_all);
        TextView uninstall = (TextView) ((View) all.getParent()).findViewById(R.id.tv_uninstall);
        // The batch button is disabled while nothing is checked. One checked row shows a count of
        // 1, and select-all makes the count equal the number of listed rows.
        assertFalse(uninstall.isEnabled());
        row(list, NOTES).findViewById(R.id.cb_uninstall).performClick();
        assertEquals("批量卸载[1]", uninstall.getText().toString());
        assertTrue(uninstall.isEnabled());
        all.performClick();
        assertEquals("批量卸载[" + names.size() + "]", uninstall.getText().toString());
        // Batch uninstall starts one ACTION_DELETE intent per checked package. They are compared
        // as sets, so order does not matter. The app's own package appears because Robolectric
        // lists it as an installed user app too.
        uninstall.performClick();
        List<String> deleted = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, i.getAction());
            deleted.add(i.getData().getSchemeSpecificPart());
        }
        assertEquals(new TreeSet<>(Arrays.asList(NOTES, CHESS, app().getPackageName())), new TreeSet<>(deleted));
        // Toggling select-all a second time unchecks every row, which disables the button again.
        all.performClick();
        assertFalse(uninstall.isEnabled());

        // A row's own uninstall button asks to delete just that package.
        row(list, NOTES).findViewById(R.id.tv_uninstall).performClick();
        assertEquals(Uri.parse("package:" + NOTES), shadowOf(app()).getNextStartedActivity().getData());
        // the system removes the package, then the user comes back
        shadowOf(activity.getPackageManager()).deletePackage(NOTES);
        // Pausing and resuming makes the screen reload its list, and waitForList lets that reload
        // finish before the count is read.
        controller.pause().resume();
        waitForList();
        assertEquals(names.size() - 1, names(list).size());
        assertFalse(names(list).contains(NOTES));
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with a launcher activity, as the device holds it. */
    private static void install(String pkg, String version, int flags, long codeSize) {
        // Every package gets FLAG_INSTALLED, its name as label and a MAIN/LAUNCHER activity. This
        // lets the app's installed-app and launcher queries find it, and lets row() match rows by
        // package name.
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        // Caller flags are ORed on top of FLAG_INSTALLED, so passing 0 gives a plain user app.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | flags;
        PackageStats stats = new PackageStats(pkg);
        // PackageStats goes in with the package, which gives the manager a size to read; 100 bytes
        // for the system tool shows as nothing because that row is hidden.
        stats.codeSize = codeSize;
        pm.addPackage(info, stats);
        // The launcher activity is named pkg + ".Main".
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            pm.addIntentFilterForActivity(launcher, filter);
        } catch (Exception e) {
            // addIntentFilterForActivity declares a checked exception, which is turned into a test
            // failure here.
            throw new AssertionError(e);
        }
    }

    private static android.app.Activity next(Class<?> expected) {
        // Takes only the very next started intent and fails if it is for another class; an empty
        // queue would throw on the null intent.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected.asSubclass(android.app.Activity.class), started).setup().get();
    }

    private static ListView list(android.app.Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.lv_container)).getRefreshableView();
    }

    private static ListAdapter rows(ListView list) {
        // The cast assumes the list's adapter is a header wrapper, which holds once the
        // pull-to-refresh list has added its header views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(Object root, int id) {
        // Accepts either an activity or a view as the root, so one helper serves screen-level and
        // row-level lookups.
        View view = root instanceof android.app.Activity ? ((android.app.Activity) root).findViewById(id)
                : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The app manager's row for a package (rows carry the package's label, here its name). */
    private static View row(ListView list, String pkg) {
        // Inflates each row afresh and compares its name text with the package; the manager's
        // label equals the package name because install() sets it so. Returns null when no row
        // matches.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (pkg.equals(text(row, R.id.tv_app_name))) {
                return row;
            }
        }
        return null;
    }

    private static String sizeOf(ListView list, String pkg) {
        View row = row(list, pkg);
        // A missing row and a blank size text both give null, so callers can tell "no size" from a
        // real value.
        String size = row == null ? "" : text(row, R.id.tv_app_size);
        return size.isEmpty() ? null : size;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The loop condition re-reads the adapter each time, so a list with no adapter yet gives
        // an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_app_name));
        }
        return names;
    }

    /** Lets the clock run until the app manager's load has ended and its poll stopped. */
    private static void waitForList() {
        // Each poll advances 50 ms of main-looper time. The wait ends once nothing further is
        // scheduled, that is when the next task time is zero.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
        });
    }

    /** A user's drag down the top of the list, far enough to release into a refresh. */
    private static void pullDown(View pull) {
        // Six events 20 ms apart: down at y 20, moves to 40, 120, 260 and 400, and up at 400. That
        // is a 380 px drag at x 100.
        long t = SystemClock.uptimeMillis();
        float[] ys = {20, 40, 120, 260, 400, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
    }
}
