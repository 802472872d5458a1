/*
 * Drives the app the way a user first opens it: a launcher-style start of the splash screen, then
 * the guide pager, then the main screen, and a second launch that must go straight to the main
 * screen. Each screen reached is built by Robolectric from the intent the previous one recorded.
 * The main looper is advanced by hand between steps, because nothing queued on it runs on its own.
 * The main list is polled until rows arrive, and each row's texts are walked to check for two
 * genre names. Each screen is drawn into a bitmap and written as a PNG, and `saved` counts those
 * files for the final check.
 */
package cn.ralravex.applestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.ralravex.applestore.activity.GuideActivity;
import cn.ralravex.applestore.activity.MainActivity;
import cn.ralravex.applestore.activity.SplashActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The start job, and the README's start command: launches SplashActivity as the launcher does,
 * runs on through the guide to MainActivity with the stand-in's index, launches again (no guide
 * now) and saves a PNG of each screen reached under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends StandInTestBase {

    /**
     * Names of the snapshots written during the current test, in order; the test expects exactly
     * three.
     */
    private final List<String> saved = new ArrayList<>();

    @Test
    public void launcherReachesMainWithIndexAndGuideOnlyOnce() throws Exception {
        Activity splash = launch(SplashActivity.class);
        snapshot(splash, "1-splash");
        Activity guide = next(GuideActivity.class);
        snapshot(guide, "2-guide");
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.iv_start).performClick();
        MainActivity main = (MainActivity) next(MainActivity.class);

        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_container)).getRefreshableView();
        // The adapter is filled asynchronously, so the test polls until it exists and holds more
        // than two rows; reading it earlier would see null or an empty list.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated afresh with no convert view, so its texts can be walked without
            // the row being attached to the list.
            collectTexts(list.getAdapter().getView(i, null, list), texts);
        }
        // The collected texts are passed as the failure message, so a miss shows what the list
        // actually held.
        assertTrue(texts.toString(), texts.contains("实用工具") && texts.contains("社交通讯"));
        snapshot(main, "3-main");

        // The second launch runs against the same application state, so the guide already passed
        // must be skipped and the splash must start MainActivity; next() fails its assertion if no
        // MainActivity start is found.
        launch(SplashActivity.class);
        Activity again = next(MainActivity.class);
        assertFalse(again instanceof GuideActivity);
        // One snapshot per screen: splash, guide and main.
        assertEquals(3, saved.size());
    }

    /**
     * Sends the MAIN/LAUNCHER intent a home screen would send and runs the activity through
     * create, start and resume. It then lets 1200 ms of main-looper time pass, so work the screen
     * posted with a delay can run and record its next start.
     */
    private Activity launch(Class<? extends Activity> type) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), type);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        return activity;
    }

    /**
     * Drains the recorded started-activity intents, discarding any whose component is not the
     * expected class, and builds the first match into a resumed activity. It fails if the queue
     * runs out first. Intents skipped here are consumed and cannot be found by a later call.
     */
    private Activity next(Class<? extends Activity> expected) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (started != null && !started.getComponent().getClassName().equals(expected.getName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("not started: " + expected.getSimpleName(), started != null);
        Activity activity = Robolectric.buildActivity(expected, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first walk that appends texts in layout order; TextView subclasses such as buttons
     * count too, and views of any other kind are ignored.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Uses the decor view's laid-out size, or 480 by 800 when a dimension is still zero. It then
     * measures and lays out the view at exactly that size so draw() has real bounds. For example,
     * an unlaid root gives a 480x800 ARGB_8888 bitmap of 480*800*4 = 1,536,000 bytes before
     * compression.
     */
    private void snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory; mkdirs() returns false when the
        // folder already exists, which is fine here.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The name is recorded only after the stream closes without an exception, so a failed
        // write never counts toward the three.
        saved.add(name);
    }
}
