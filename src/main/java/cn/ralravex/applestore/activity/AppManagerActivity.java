/*
 * Lists launchable user-installed apps and lets the user uninstall the checked ones in a batch.
 * onCreate builds the views, the loading dialog, a single-thread executor and the main-thread
 * handler. Each onResume submits an AppListLoader to that executor and posts an
 * AppListPollRunnable holding the returned Future to the handler. Size lookups answer through an
 * observer that sends message 1 to refreshHandler instead of touching views. The appInfos field is
 * shared by the select-all box, the button label and the uninstall loop, and every change to the
 * check state is followed by updateUninstallButton.
 */
package cn.ralravex.applestore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.model.AppInfo;
import cn.ralravex.applestore.widget.LoadingDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 所有已安装的应用列表.
 */
public class AppManagerActivity extends BaseFrameActivity implements CompoundButton.OnCheckedChangeListener {
    final List<AppInfo> appInfos = new ArrayList<AppInfo>();
    Handler handler;
    AppListAdapter adapter;
    ListView listView;
    private PackageManager packageManager;
    LoadingDialog loadingDialog;
    private ExecutorService executor;
    private CheckBox uninstallAllBox;
    private TextView uninstallButton;

    /**
     * Opens the system uninstall screen for one package through ACTION_DELETE and a "package:"
     * URI, so the user confirms each removal and this returns before anything is removed.
     */
    void uninstallPackage(String packageName) {
        Intent intent = new Intent();
        Uri uri = Uri.parse("package:" + packageName);
        intent.setAction(Intent.ACTION_DELETE);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Starts one uninstall screen per checked app, in list order; with three apps checked, three
     * confirmation screens are launched back to back.
     */
    private void uninstallChecked() {
        if (appInfos == null || appInfos.isEmpty()) {
            return;
        }
        for (AppInfo app : appInfos) {
            if (app.isCheck()) {
                uninstallPackage(app.getmPackName());
            }
        }
    }

    /**
     * Runs from onCreate, so the executor and handler exist before onResume submits work; the
     * uninstall button stays disabled until something is checked.
     */
    private void initViews() {
        setTitle("应用管理");
        setBackgroundColorAll(getResources().getColor(R.color.theme_color_light_blue));
        addLeftIcon(R.id.back, R.drawable.ic_back_white).setOnClickListener(this);
        uninstallAllBox = (CheckBox) findViewById(R.id.cb_uninstall_all);
        uninstallButton = (TextView) findViewById(R.id.tv_uninstall);
        uninstallButton.setEnabled(false);
        uninstallAllBox.setOnCheckedChangeListener(this);
        uninstallButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        executor = Executors.newSingleThreadExecutor();
        listView = (ListView) findViewById(R.id.lv);
        loadingDialog.show();
        packageManager = this.getPackageManager();
        // Created on the UI thread, so posted runnables run on the main looper.
        handler = new Handler();
        adapter = new AppListAdapter(this);
    }

    /**
     * Built as a field initializer, before onCreate, and receives the message 1 sent by each size
     * callback.
     */
    final Handler refreshHandler = new AppManagerHandler(this);

    /**
     * The label carries the checked count, for example two checked rows give "批量卸载[2]" and an
     * enabled button; an empty list or zero checked rows disables the button and clears the count.
     */
    final void updateUninstallButton() {
        if (appInfos == null || appInfos.isEmpty()) {
            uninstallButton.setEnabled(false);
            uninstallButton.setText("批量卸载");
            return;
        }
        uninstallButton.setEnabled(true);
        int count = 0;
        for (final AppInfo app : appInfos) {
            count = app.isCheck() ? count + 1 : count;
        }
        if (count > 0) {
            uninstallButton.setText("批量卸载[" + count + "]");
        } else {
            uninstallButton.setEnabled(false);
            uninstallButton.setText("批量卸载");
        }
    }

    /**
     * Calls the hidden getPackageSizeInfo through reflection, and the sizes arrive later in the
     * observer; if the lookup throws, the stack trace is printed and the app's size stays unset.
     */
    public void loadAppSize(final Context context, final AppInfo info) {
        if (info != null) {
            try {
                // 通过反射调用隐藏的getPackageSizeInfo
                Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                method.invoke(context.getPackageManager(), info.getmPackName(), new IPackageStatsObserver.Stub() {

                    @Override
                    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
                        // Adds cache, code and data sizes, for example 1 MB + 10 MB + 2 MB gives
                        // 13 MB, which Formatter turns into a readable string.
                        long size = stats.cacheSize + stats.codeSize + stats.dataSize;
                        info.setmAppSize(Formatter.formatFileSize(context, size));
                        refreshHandler.sendEmptyMessage(1);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True for apps without FLAG_SYSTEM and also for system apps that were updated; a preinstalled
     * app that was never updated gives false.
     */
    public boolean isUserApp(ApplicationInfo ai) {
        return (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_app_manager;
    }

    /**
     * Returns a new local list and leaves the appInfos field untouched; because the query yields
     * one entry per launcher activity, a package with two launcher activities appears twice.
     */
    public List<AppInfo> loadInstalledApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = packageManager.queryIntentActivities(mainIntent, 32);
        // 获取启动包名和应用名图标到对象中，并返回appInfos集合中
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        for (ResolveInfo info : mApps) {
            String mPackName = info.activityInfo.packageName;
            Intent launchIntent = packageManager.getLaunchIntentForPackage(mPackName);
            // Packages with no launch intent are skipped.
            if (launchIntent == null) {
                continue;
            }
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mPackName, 0);
                if (!isUserApp(applicationInfo)) {
                    continue;
                }
            } catch (Exception e) {
                // 读取应用信息失败时仍保留该应用
            }
            // The label may be styled text, so it is converted rather than cast.
            String mAppName = info.loadLabel(packageManager).toString();
            Drawable mIcon = info.loadIcon(packageManager);
            // 存入到AppInfo的对象中
            AppInfo appInfo = new AppInfo();
            appInfo.setmIcon(mIcon);
            appInfo.setmPackName(mPackName);
            appInfo.setmAppName(mAppName);
            appInfos.add(appInfo);
        }
        return appInfos;
    }

    /**
     * The select-all box sets every row to its own state, then updates the button label and
     * redraws the list.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (appInfos == null || appInfos.isEmpty()) {
            return;
        }
        for (final AppInfo app : appInfos) {
            app.setCheck(isChecked);
        }
        updateUninstallButton();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the batch uninstall button is handled here; the back icon and any other view go to
        // the base class.
        switch (v.getId()) {
            case R.id.tv_uninstall:
                uninstallChecked();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a running load finish but refuses new tasks.
        executor.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A load is submitted on every resume, including the return from the system uninstall
        // screens started above.
        final Future future = executor.submit(new AppListLoader(this));
        handler.post(new AppListPollRunnable(this, future));
    }

}
