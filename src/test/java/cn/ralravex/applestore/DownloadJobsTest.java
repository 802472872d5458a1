/*
 * Drives download jobs end to end under Robolectric. Each test opens the index or downloads
 * screen, taps row controls, and checks row labels, progress bars, saved task state, the installer
 * intent and the files on disk. Relay sits between the app's HTTP client and the server as an HTTP
 * proxy, so a test can freeze an APK reply after a set byte count and then release it with
 * let(false) or reset the connection with let(true). The helpers share the main and relay fields:
 * openMain must run before openDownloads, and closeRelay releases any held reply and points the
 * proxy port back at the server after each test.
 */
package cn.ralravex.applestore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import cn.ralravex.applestore.activity.*;
import cn.ralravex.applestore.config.*;
import cn.ralravex.applestore.download.*;
import cn.ralravex.applestore.model.ClassifyAppInfo;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Download jobs run from the index rows and the downloads screen against the API stand-in; a relay
 * in front of it holds an APK reply mid-way, then lets it go or cuts it off.
 */
public class DownloadJobsTest extends StandInTestBase {

    /**
     * Prefix of the absolute URLs the app requests through the proxy; the relay matches GET lines
     * against it, and tasks are looked up by it plus the file name.
     */
    private static final String APK = "http://api.appstore.example/files/apk/";
    private static final String NOTES = "Quick Notes 速记本";
    private static final String CALC = "Flash Calculator 计算器";
    private static final String FILER = "File Explorer 文件管理";
    private static final int WIFI = ConnectivityManager.TYPE_WIFI;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that need to hold a reply; null otherwise, which closeRelay checks.
     */
    private Relay relay;
    /**
     * Kept so openDownloads can click the downloads entry on the same main screen.
     */
    private MainActivity main;

    @After
    public void closeRelay() throws IOException {
        if (relay != null) {
            relay.close();
        }
    }

    @Test
    public void startOnWifiShowsProgressThenOpensInstallerAndSavesState() throws Exception {
        ListView list = openMain(WIFI);
        // Holds the reply after 100000 bytes, headers included, so the job is still mid-way when
        // the row is read.
        relay = new Relay(100000);
        tap(list, NOTES, R.id.tv_state);
        // Waits for both the held reply and a moving bar, so the labels read below belong to a
        // running download.
        waitUntil(() -> relay.held && bar(row(list, NOTES)) > 0);
        View row = row(list, NOTES);
        assertEquals("暂停", text(row, R.id.tv_state));
        assertEquals(View.VISIBLE, row.findViewById(R.id.fl_progress_container).getVisibility());
        assertTrue(text(row, R.id.tv_total_size).matches("\\d+K/0.4M"));
        assertTrue(text(row, R.id.tv_speed).matches("[\\d.]+[BKMG]/s"));
        // Releases the held reply so the download finishes normally.
        relay.let(false);
        awaitInstaller("101.apk");
        assertEquals("安装", text(row(list, NOTES), R.id.tv_state));
        assertEquals(6, savedState(NOTES));
    }

    @Test
    public void mobileDataAsksBeforeStartingAndNoNetworkOnlyWarns() throws Exception {
        ListView list = openMain(ConnectivityManager.TYPE_MOBILE);
        tap(list, NOTES, R.id.tv_state);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("移动网络"));
        // Declining must leave no task behind for the URL.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertNull(manager().findTask(APK + "101.apk"));
        tap(list, NOTES, R.id.tv_state);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        awaitInstaller("101.apk");

        // With no active network the tap only shows a toast and creates no task.
        network(null);
        tap(list, CALC, R.id.tv_state);
        assertEquals("哎呀，网络好像不太好，检查一下吧", ShadowToast.getTextOfLatestToast());
        assertNull(manager().findTask(APK + "102.apk"));
    }

    @Test
    public void cutTransferShowsRetryAndRetryDownloadsAgain() throws Exception {
        ListView list = openMain(WIFI);
        relay = new Relay(100000);
        tap(list, NOTES, R.id.tv_state);
        waitUntil(() -> relay.held);
        // Resets the connection mid-reply, so the job fails instead of pausing.
        relay.let(true);
        waitUntil(() -> "重试".equals(text(row(list, NOTES), R.id.tv_state)));
        // After the failure the bar is cleared back to zero.
        assertEquals(0, bar(row(list, NOTES)));
        tap(list, NOTES, R.id.tv_state);
        awaitInstaller("101.apk");
    }

    /** A stalled read (timeout) or a failure with no network waits to go on: paused, not failed. */
    @Test
    public void timeoutOrOfflineFailureLeavesTaskWaiting() throws Exception {
        // Holding after 1000 bytes, combined with the 300 ms read timeout below, makes the read
        // stall and time out.
        relay = new Relay(1000);
        List<String> calls = new ArrayList<>();
        DownloadTask task = new DownloadTask(APK + "102.apk", app.getCacheDir() + "/102.apk");
        // Records only onFailed and onPaused calls; the handler returns true for those two and
        // false for any other method.
        manager().putListener(task.getUrl(), (DownloadItem) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {DownloadItem.class},
                (p, m, a) -> m.getName().matches("onFailed|onPaused") && calls.add(m.getName())));
        // run() is called directly on the test thread; the idle that follows lets anything posted
        // to the main looper reach the listener.
        new DownloadWorker(app, task) {
            @Override
            public HttpURLConnection openConnection(android.content.Context c, URL url) throws IOException {
                HttpURLConnection conn = super.openConnection(c, url);
                conn.setReadTimeout(300);
                return conn;
            }
        }.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadTask.STATUS_WAITING, task.getStatus());
        assertEquals("[onPaused]", calls.toString());
        // the bytes written before the stall count as loaded, so the part file is resumed, not dropped
        assertTrue(task.getLoadedSize() > 0);
        assertEquals(new File(task.getFilePath() + ".tmp").length(), task.getLoadedSize());

        // Second run: with no network and the proxy port pointing where nothing listens, the
        // connect fails and the task is paused again instead of failed.
        network(null);
        relay.close();
        int refused; // a port nothing listens on and no kept-alive connection leads to
        // Binding to port 0 and closing at once leaves a free port that refuses connections.
        try (ServerSocket unused = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            refused = unused.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(refused));
        new DownloadWorker(app, task).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadTask.STATUS_WAITING, task.getStatus());
        assertEquals("[onPaused, onPaused]", calls.toString());
    }

    @Test
    public void downloadsScreenListsGroupsPausesAllStartsAllAndClearsHistory() throws Exception {
        ListView index = openMain(WIFI);
        // The most-used data must be loaded before the downloads screen builds its tiles from it.
        waitUntil(() -> AppManager.getInstance(app).getMostUsed() != null);
        View screen = openDownloads().getRootView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_no_app).getVisibility());
        ViewGroup tiles = (ViewGroup) screen.findViewById(R.id.ll_bar_container);
        assertEquals(AppManager.getInstance(app).getMostUsed().data[5].app_name,
                text(tiles.getChildAt(5), R.id.tv_app_name));
        screen.findViewById(R.id.tv_to_search).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap(index, NOTES, R.id.tv_state);
        awaitInstaller("101.apk");
        pauseMidway(index);
        ListView list = openDownloads();
        assertEquals("继续", text(row(list, FILER), R.id.tv_state));
        assertEquals("安装", text(row(list, NOTES), R.id.tv_state));
        // After being let go, the relay from pauseMidway has holdAfter -1; setting it again holds
        // the next APK reply, which is the resumed file explorer download.
        relay.holdAfter = 100000;
        tapHeader(list, "下载任务");
        assertEquals("暂停", text(row(list, FILER), R.id.tv_state));
        assertEquals("全部暂停", text(child(list, R.id.tv_tip, "下载任务"), R.id.tv_tip2));
        waitUntil(() -> relay.held);
        // The second header tap pauses everything again while the reply is still held.
        tapHeader(list, "下载任务");
        assertEquals("继续", text(row(list, FILER), R.id.tv_state));
        relay.let(false);
        // Waits until both APK connections through this relay have closed: the paused first
        // request and the resumed one.
        waitUntil(() -> relay.closed == 2);
        File notes = new File(manager().findTask(APK + "101.apk").getFilePath());
        tapHeader(list, "下载历史");
        // Confirming with the box left unchecked removes the task but keeps the downloaded file.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(manager().findTask(APK + "101.apk"));
        assertTrue(notes.exists());
        assertNull(row(list, NOTES));
    }

    @Test
    public void deleteRowAndClearHistoryWithFilesRemoveTasksAndFiles() throws Exception {
        ListView index = openMain(WIFI);
        tap(index, NOTES, R.id.tv_state);
        File notes = awaitInstaller("101.apk");
        tap(index, CALC, R.id.tv_state);
        File calc = awaitInstaller("102.apk");
        ListView list = openDownloads();
        // The arrow opens the row's extra actions, which include delete.
        tap(list, NOTES, R.id.iv_arrow);
        tap(list, NOTES, R.id.tv_delete);
        assertNull(manager().findTask(APK + "101.apk"));
        assertFalse(notes.exists());
        assertNull(row(list, NOTES));

        tapHeader(list, "下载历史");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_delete)).setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertNull(manager().findTask(APK + "102.apk"));
        assertFalse(calc.exists());
        assertTrue(AppManager.getInstance(app).getSavedApps().isEmpty());
    }

    /** One binder per download serves every list that shows the app; it follows the list bound last. */
    @Test
    public void progressStaysOutOfRowsRecycledForOtherApps() throws Exception {
        ListView index = openMain(WIFI);
        relay = new Relay(100000);
        tap(index, FILER, R.id.tv_state);
        waitUntil(() -> relay.held);
        Activity top = Robolectric.buildActivity(GenresActivity.class, new Intent(app, GenresActivity.class)
                .putExtra("extra_gener_id", 0).putExtra("extra_gener_name", "排行榜")).setup().get();
        ListView list = ((PullToRefreshListView) top.findViewById(R.id.lv_container)).getRefreshableView();
        waitUntil(() -> row(list, FILER) != null);
        View recycled = row(list, FILER);
        // After the scroll, the view that showed the file explorer row shows another app, as the
        // next assert checks.
        scrollDown(list);
        assertNotEquals(FILER, text(recycled, R.id.tv_app_name));
        String state = text(recycled, R.id.tv_state);
        relay.let(false);
        awaitInstaller("103.apk");
        // Completion must not write into a row now bound to a different app.
        assertEquals(state, text(recycled, R.id.tv_state));
    }

    @Test
    public void connectionLostOffScreenLeavesTheRecycledRowAlone() throws Exception {
        ListView index = openMain(WIFI);
        relay = new Relay(100000);
        tap(index, FILER, R.id.tv_state);
        waitUntil(() -> relay.held);
        View recycled = row(index, FILER);
        scrollDown(index);
        assertNotEquals(FILER, text(recycled, R.id.tv_app_name));
        String state = text(recycled, R.id.tv_state);
        // Dropping the network before the cut makes the failure leave the task waiting.
        network(null);
        relay.let(true);
        waitUntil(() -> manager().findTask(APK + "103.apk").getStatus() == DownloadTask.STATUS_WAITING);
        assertEquals(state, text(recycled, R.id.tv_state));
    }

    /** Pause and resume, with a restart between them. */
    @Test
    public void pausedTaskKeepsPartialFileAndAfterRestartResumesWithRange() throws Exception {
        ListView index = openMain(WIFI);
        // loaded is the part-file size, which the resume request must send as its Range start.
        long loaded = pauseMidway(index);
        assertEquals("已暂停", text(row(index, FILER), R.id.tv_speed));
        // Clears cached singletons so the task list comes back from saved state, as after a
        // restart.
        resetSingletons();
        ListView list = openDownloads();
        assertEquals("继续", text(row(list, FILER), R.id.tv_state));
        tap(list, FILER, R.id.tv_state);
        awaitInstaller("103.apk");
        // Request 0 is the first download and request 1 is the resume.
        assertTrue(relay.requests.get(1).contains("Range: bytes=" + loaded + "-"));
    }

    /** A server that ignores Range answers the resume with the whole file: the download starts over. */
    @Test
    public void resumeAnsweredWithTheWholeFileStartsOver() throws Exception {
        ListView index = openMain(WIFI);
        pauseMidway(index);
        // Strips the Range header before it reaches the server, so the reply is the full file; the
        // final bytes match only if the part file is discarded.
        relay.ignoreRange = true;
        tap(index, FILER, R.id.tv_state);
        awaitInstaller("103.apk");
    }

    @Test
    public void packageAddedOrRemovedUpdatesInstalledListAndDeletesApkWhenSet() throws Exception {
        tap(openMain(WIFI), NOTES, R.id.tv_state);
        File apk = awaitInstaller("101.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.quicknotes";
        // With deletion off, installing keeps the APK and shows no toast.
        AppSettings.getInstance(app).setDeleteApk(false);
        shadowOf(app.getPackageManager()).installPackage(info);
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        assertTrue(installed());
        assertTrue(apk.exists());
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).deletePackage(info.packageName);
        broadcast(Intent.ACTION_PACKAGE_REMOVED);
        assertFalse(installed());

        AppSettings.getInstance(app).setDeleteApk(true);
        shadowOf(app.getPackageManager()).installPackage(info);
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        assertTrue(installed());
        assertFalse(apk.exists());
        assertEquals("已删除" + NOTES + "安装包", ShadowToast.getTextOfLatestToast());
    }

    /** Robolectric files manifest receivers by action only (no data scheme): deliver as the system does. */
    private void broadcast(String action) {
        Intent intent = new Intent(action, Uri.parse("package:com.example.quicknotes"));
        // Calls the first matching receiver directly instead of going through a broadcast queue.
        shadowOf(app).getReceiversForIntent(intent).get(0).onReceive(app, intent);
    }

    private boolean installed() {
        // Read from AppManager again after each broadcast, to see whether its list was updated.
        return ((List<?>) AppManager.getInstance(app).getInstalledPackages()).stream()
                .anyMatch(p -> ((PackageInfo) p).packageName.equals("com.example.quicknotes"));
    }

    /** Starts the file explorer's download from its row and pauses it from the row mid-way. */
    private long pauseMidway(ListView list) throws IOException {
        // A 200000-byte cap puts the pause mid-file, which the loaded-size assert below checks.
        relay = new Relay(200000);
        tap(list, FILER, R.id.tv_state);
        DownloadTask task = manager().findTask(APK + "103.apk");
        File part = new File(task.getFilePath() + ".tmp");
        // The pause is saved at once; the download's own last save must come after it, so the
        // download first takes in all that was sent and waits for more.
        waitUntil(() -> relay.held && part.length() == relay.heldBody && bar(row(list, FILER)) > 0);
        tap(list, FILER, R.id.tv_state);
        relay.let(false);
        // Once released, the rest of the held reply arrives; the worker is done when the relay
        // sees the connection close and the part file matches the saved loaded size.
        waitUntil(() -> relay.closed == 1 && part.length() == task.getLoadedSize());
        assertEquals(DownloadTask.STATUS_PAUSED, task.getStatus());
        assertTrue(task.getLoadedSize() > 0 && task.getLoadedSize() < task.getTotalSize());
        assertEquals(4, savedState(FILER));
        return task.getLoadedSize();
    }

    private void network(NetworkInfo info) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private ListView openMain(int type) {
        // A connected network of the given type, installed before the activity starts so its first
        // network check sees it.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_container)).getRefreshableView();
        // The file explorer row appearing means the list has loaded.
        waitUntil(() -> row(list, FILER) != null);
        return list;
    }

    private ListView openDownloads() {
        main.findViewById(R.id.ll_download).performClick();
        // Robolectric only records the started intent, so it is replayed into a built activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(MyDownloadActivity.class, intent).setup().get();
        return screen.findViewById(R.id.lv_container);
    }

    /** Waits for the installer; the file it opens is the whole APK the stand-in serves. */
    private File awaitInstaller(String name) throws IOException {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Drains started activities, keeping the first ACTION_VIEW and skipping any others.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null;) {
                found[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
            }
            return found[0] != null;
        });
        File file = new File(manager().findTask(APK + name).getFilePath());
        assertEquals("application/vnd.android.package-archive", found[0].getType());
        assertTrue((found[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Uri.fromFile(file), found[0].getData());
        // Fetches the same file directly with NO_PROXY, so the bytes compared do not pass through
        // the relay.
        URL url = new URL("http://127.0.0.1:" + server.port() + "/files/apk/" + name);
        try (InputStream in = url.openConnection(java.net.Proxy.NO_PROXY).getInputStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        return file;
    }

    private DownloadManager manager() {
        return DownloadManager.getInstance(app);
    }

    private int savedState(String name) {
        return ((List<?>) AppManager.getInstance(app).getSavedApps()).stream().map(a -> (ClassifyAppInfo) a)
                .filter(a -> name.equals(a.app_name)).findFirst().get().state;
    }

    private static void tap(ListView list, String name, int id) {
        // Throws NullPointerException if the row is not currently a child of the list.
        click(row(list, name).findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        // 50 ms of main-looper time lets work that the click posts, or delays briefly, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A finger drags the list up by about twice its height and stops before lifting. */
    private static void scrollDown(ListView list) {
        // The moves go from y 380 to -400 in 20 px steps, 40 events 20 ms apart ending at t+800;
        // the up comes 1200 ms later at the same point, so no fling follows.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= -400; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, -400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog, int button) {
        click(dialog.getButton(button));
    }

    private static void tapHeader(ListView list, String tip) {
        click(child(list, R.id.tv_tip, tip).findViewById(R.id.ll_container));
    }

    private static View row(ListView list, String name) {
        return child(list, R.id.tv_app_name, name);
    }

    private static View child(ListView list, int id, String text) {
        // Only attached children are searched, so rows scrolled off screen are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), id))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        View found = view.findViewById(id);
        // Null when the id is missing or is not a TextView, so callers compare with equals on a
        // constant.
        return found instanceof TextView ? ((TextView) found).getText().toString() : null;
    }

    private static int bar(View row) {
        return ((ProgressBar) row.findViewById(R.id.progress)).getProgress();
    }

    /** Proxy in front of the stand-in: an APK reply stops after holdAfter bytes until let go or cut. */
    static final class Relay implements java.io.Closeable {
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final List<String> requests = new CopyOnWriteArrayList<>();
        /**
         * Byte cap for the next APK reply, headers included; -1 turns holding off.
         */
        volatile long holdAfter;
        volatile boolean ignoreRange;
        /**
         * True while a reply is frozen; let clears it.
         */
        volatile boolean held;
        /**
         * Body bytes forwarded before the hold: the cap minus the header length.
         */
        volatile long heldBody;
        /**
         * Count of closed client connections that carried an APK request.
         */
        volatile int closed;
        /**
         * Guarded by this monitor; the held serve thread reads it after it wakes.
         */
        private boolean cut;

        Relay(long holdAfter) throws IOException {
            this.holdAfter = holdAfter;
            // HTTP clients that use the configured proxy now connect here.
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
            // Accept loop on a daemon thread; it ends when close makes accept throw.
            daemon(() -> {
                while (true) {
                    Socket client = socket.accept();
                    daemon(() -> serve(client));
                }
            });
        }

        synchronized void let(boolean cutOff) {
            // Turning the cap off keeps later APK requests from being held.
            holdAfter = -1;
            held = false;
            cut = cutOff;
            notifyAll();
        }

        private void serve(Socket client) throws Exception {
            // One upstream connection per client connection; requests and replies are pumped on
            // separate threads.
            Socket up = new Socket("127.0.0.1", server.port());
            // limit[0] is the cap for the current reply, limit[1] the bytes forwarded so far, and
            // limit[2] the header length taken from the reply's first read.
            long[] limit = {-1, 0, 0};
            daemon(() -> {
                byte[] b = new byte[8192];
                boolean apk = false;
                try {
                    for (int n; (n = client.getInputStream().read(b)) > 0;) {
                        String s = new String(b, 0, n, StandardCharsets.ISO_8859_1);
                        // A proxied GET carries the absolute URL, so this spots APK requests; each
                        // one resets the counters, so a reused connection starts fresh.
                        if (s.startsWith("GET " + APK)) {
                            apk = requests.add(s);
                            limit[0] = holdAfter;
                            limit[1] = 0;
                        }
                        // Without Range the server sends the whole file.
                        s = ignoreRange ? s.replaceAll("Range: .*\r\n", "") : s;
                        up.getOutputStream().write(s.getBytes(StandardCharsets.ISO_8859_1));
                    }
                } finally {
                    // Counted when the client side stops sending, which ends this loop.
                    closed += apk ? 1 : 0;
                    up.close();
                }
            });
            InputStream in = up.getInputStream();
            OutputStream out = client.getOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;) {
                // Bytes of this read to send before holding. With cap 100000, 98304 already sent
                // and n 8192, first is 1696 and the other 6496 wait.
                int first = limit[0] >= 0 && limit[1] + n > limit[0] ? (int) (limit[0] - limit[1]) : n;
                // On the reply's first read, the offset just past the blank line that ends the
                // headers.
                limit[2] = limit[1] == 0 ? new String(b, 0, n, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n") + 4 : limit[2];
                out.write(b, 0, first);
                limit[1] += n;
                if (first < n) {
                    // Example: cap 100000 with 300 header bytes gives 99800 body bytes sent.
                    heldBody = limit[0] - limit[2];
                    // Only one hold per request.
                    limit[0] = -1;
                    synchronized (this) {
                        // Loops to ignore spurious wakeups; let sets held to false and notifies.
                        for (held = true; held;) {
                            wait();
                        }
                        if (cut) {
                            // Zero linger makes close send a reset, so the client sees an error,
                            // not a clean end of reply.
                            client.setSoLinger(true, 0);
                            client.close();
                            return;
                        }
                    }
                    // Sends the rest of the read that was cut at the cap.
                    out.write(b, first, n - first);
                }
            }
        }

        @Override
        public void close() throws IOException {
            // Points the proxy port back at the server, releases any held reply so its thread can
            // finish, then stops the accept loop.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            let(false);
            socket.close();
        }

        interface Job {
            void run() throws Exception;
        }

        /**
         * Exceptions end the thread quietly; daemon threads do not keep the JVM alive.
         */
        private static void daemon(Job job) {
            Thread t = new Thread(() -> {
                try {
                    job.run();
                } catch (Exception e) {
                    // one side closed
                }
            });
            t.setDaemon(true);
            t.start();
        }
    }
}
