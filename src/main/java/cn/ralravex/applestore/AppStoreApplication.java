package cn.ralravex.applestore;

import android.app.Application;

import cn.ralravex.applestore.api.HttpsManager;
import cn.ralravex.applestore.helper.PushManager;

/**
 * App start: gives the HTTP layer its context and registers for push.
 */
public class AppStoreApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is stored rather than this activity-free Application, so the
        // static field holds one long-lived context.
        HttpsManager.context = getApplicationContext();
        PushManager.getInstance(this).registerPush();
    }
}
