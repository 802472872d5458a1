/*
 * Reports a named event to Umeng analytics and swallows any Throwable, so tracking never breaks
 * the caller.
 */
package cn.ralravex.applestore.helper;

import android.content.Context;

public class UmengAnalytics {
	public static void trackEvent(Context context, String eventId) {
		try {
			com.umeng.analytics.MobclickAgent.onEvent(context, eventId);
		} catch (Throwable e) {
		}
	}

}
