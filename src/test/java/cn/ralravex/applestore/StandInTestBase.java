package cn.ralravex.applestore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appstore.standin.ApiStandIn;

/** Starts the API stand-in once and points the JVM's HTTP proxy at it, as the README's runs do. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected static ApiStandIn server;

    @BeforeClass
    public static void startServer() {
        // The field is static, so each sandbox that loads this class starts one server, only once.
        if (server == null) {
            // Port 0 lets the OS choose a free port; port() reports the one chosen.
            server = ApiStandIn.start(0);
        }
        // Each Robolectric sandbox (another graphics mode or qualifier) loads this class again
        // and starts its own stand-in: the proxy points at the one this test reads.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Before
    public void useThisSandboxStandIn() {
        // The proxy properties are JVM-wide and another sandbox may have overwritten them, so they
        // are reset to this sandbox's server before every test.
        startServer();
    }

    /** Each test gets a fresh application; the app's singletons would still hold the last one's. */
    @Before
    public void resetSingletons() throws Exception {
        // These names are relative to cn.ralravex.applestore; the library names below are full. A
        // renamed class makes Class.forName throw and fail every test.
        String[] names = {"database.AppDatabaseHelper", "config.SearchHistory", "config.AppManager",
                "config.IntentLauncher", "config.CommentManager", "config.UpdatableAppCache",
                "config.AppSettings", "config.AdvertManager", "config.ClassifyAppCache",
                "helper.ShareManager", "helper.PushManager", "helper.UserSession", "helper.FontLoader",
                "download.DownloadManager"};
        String[] libraries = {"cn.buding.share.ShareClientFactory", "cn.buding.common.util.ResponseCache",
                "cn.buding.common.util.PrefUtil", "cn.buding.common.cache.ImageCache",
                "cn.buding.common.cache.FileCache"};
        for (String name : names) {
            clearInstance(Class.forName("cn.ralravex.applestore." + name));
        }
        for (String name : libraries) {
            clearInstance(Class.forName(name));
        }
    }

    private static void clearInstance(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            // Only static fields of the class's own type are cleared; other static state is kept.
            // A class without such a field is left as it is.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                // With the instance null, the next getInstance builds a new one on the current
                // application.
                field.set(null, null);
            }
        }
    }

    /** Runs the main looper (and so posted results of background work) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Wall-clock limit of 15 s; past it the test fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // Runs results posted by background threads; the short sleep gives those threads time
            // to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass runs work posted just after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a screen as its intent (or a plain one for its class) would, and lets it settle. */
    protected static <T extends Activity> T startScreen(Class<T> type, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), type);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The latest started intent for the given screen, passing over others started since. */
    protected static Intent nextStarted(Class<? extends Activity> expected) {
        Intent started;
        // Discards starts of other screens. On a miss the whole queue is consumed before failing.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && !started.getComponent().getClassName().equals(expected.getName()));
        if (started == null) {
            throw new AssertionError("not started: " + expected.getSimpleName());
        }
        return started;
    }
}
