/*
 * Reacts to package install and removal broadcasts by telling AppManager which package changed,
 * passing false for an install and true for a removal. After an install, if the delete-APK setting
 * is on and the package maps to an app name, it shows a toast naming that app.
 */
package cn.ralravex.applestore.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.buding.common.util.StringUtil;
import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.config.AppSettings;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			AppManager appManager = AppManager.getInstance(context);
			Uri data = intent.getData();
			if(data == null) {
				return;
			}
			
			// For a package: URI the scheme-specific part is the package name, so
			// "package:com.example.app" gives "com.example.app".
			String bundleId = data.getSchemeSpecificPart();
			appManager.updateInstalledPackage(bundleId, false);
			
			AppSettings settings = AppSettings.getInstance(context);
			if (settings.isDeleteApk()) {
				String name = appManager.getAppNameByBundle(bundleId);
				// Only a non-empty name produces a toast, so packages with no known app name show
				// nothing.
				if (StringUtil.isNotEmpty(name))
					ToastUtil.makeText(context, "已删除" + name + "安装包").show();
			}
		}
		// Checked separately from the install branch; an intent with neither action does nothing.
		if (intent != null && intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			Uri data = intent.getData();
			if(data != null) {
				String bundleId = data.getSchemeSpecificPart();
				AppManager.getInstance(context).updateInstalledPackage(bundleId, true);
			}
		}
	}
}
