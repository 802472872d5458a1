/*
 * App-wide share manager that gives the library this app's ShareConfig and ShareCallback.
 */
package cn.ralravex.applestore.helper;

import android.content.Context;

import cn.buding.share.BaseShareConfig;
import cn.buding.share.ShareListener;

public class ShareManager extends cn.buding.share.ShareManager {
	private static ShareManager instance;

	private BaseShareConfig shareConfig = new ShareConfig(this);

	protected ShareListener shareCallback = new ShareCallback(this);

	Context appContext;

	private ShareManager(Context context) {
		super();
		// The config and callback are built before this line, but they read appContext only when
		// called, so they see the application context.
		appContext = context.getApplicationContext();
	}

	public static ShareManager getInstance(Context context) {
		if (instance == null) {
			instance = new ShareManager(context);
		}
		return instance;
	}

	public BaseShareConfig getShareConfig() {
		return shareConfig;
	}

}
