/*
 * Handles Xiaomi push SDK callbacks. Command results that report a registration keep the locally
 * stored registration id in step with the one received, and incoming messages either become a
 * notification or directly open a link or the splash screen. Links come from the message's
 * "web_uri" and "intent_uri" extras, and showNotification picks the tapped notification's target
 * from them.
 */
package cn.ralravex.applestore.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;

import cn.buding.common.util.LogUtil;
import cn.buding.common.util.StringUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.activity.SplashActivity;
import cn.ralravex.applestore.activity.WebViewActivity;
import cn.ralravex.applestore.helper.PushManager;
import cn.ralravex.applestore.helper.UrlOpener;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class MiPushMessageReceiver extends PushMessageReceiver {
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		LogUtil.debug("push","on command result = " + message);
		String command = message.getCommand();
        LogUtil.debug("push","command = " + command);
        List<String> arguments = message.getCommandArguments();
        String cmdRegId = null;
        // Only a "register" command with exactly one argument carries a registration id; any other
        // result leaves cmdRegId null and nothing is saved.
        if (arguments != null && "register".equals(command) && arguments.size() == 1) {
            cmdRegId = arguments.get(0);
        }
        if (cmdRegId != null) {
        	PushManager pm = PushManager.getInstance(context);
        	String curRegId = pm.getRegId();
        	LogUtil.info("push","receive regId = " + cmdRegId + " cacheId = " + curRegId);
        	// The id is written only when it differs from the cached one.
        	if(!cmdRegId.equals(curRegId)) {
        		pm.saveRegId(cmdRegId);
        	}
        }
	}

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		if(message == null) {
			LogUtil.info("push","message is null");
			return;
		}
		
		LogUtil.verbose("push","onReceiveMessage is called. " + message.toString());
		
		int type = message.getPassThrough();
		String title = message.getTitle();
		String description = message.getDescription();
		Map<String, String> extra = message.getExtra();
		String webLink = extra.get("web_uri");
		String localLink = extra.get("intent_uri");
		int notifyId = message.getNotifyId();
		
		// A pass-through value of 1 builds a notification; any other value acts at once.
		if(type == 1) { 
			showNotification(context, title, description, webLink,notifyId, localLink);
		} else {
			if(!isLinkValid(webLink)) {
				Intent intent = new Intent(context, SplashActivity.class);
				// Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK;
				// CLEAR_TOP drops activities above an existing splash instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else {
				UrlOpener.open(context, webLink);
			}
		}
	}

	private void showNotification(Context context, String title, String description ,final String webLink, int notifyId, String localLink) {
		
		
		 NotificationManager notificationManager = (NotificationManager) context
	                .getSystemService(Context.NOTIFICATION_SERVICE);
		 NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(context); 
		 Intent intent = new Intent();
		// Target order: an http or https web link opens WebViewActivity, else a local link
		// starting with "qm-appstore" is opened as an ACTION_VIEW URI, else the splash screen.
		if (StringUtil.isNotEmpty(webLink)
				&& (URLUtil.isNetworkUrl(webLink))) {
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("extra_url", webLink);
			intent.putExtra("extra_title", title);
			intent.putExtra("extra_back_to_main_enabled", true);
		} else if(StringUtil.isNotEmpty(localLink) && localLink.startsWith("qm-appstore")) {
			// This replaces the Intent built above rather than changing it.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(localLink));  
		}else{
			intent.setClass(context, SplashActivity.class);
		}
			
		// notifyId serves as both the PendingIntent request code and the notification id, so a
		// message reusing an id replaces the earlier notification and FLAG_UPDATE_CURRENT gives
		// the existing PendingIntent the new extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		nbuilder.setSmallIcon(R.drawable.ic_launcher).setTicker(title).setWhen(System.currentTimeMillis())
				.setContentTitle(title).setContentText(description).setDefaults(Notification.DEFAULT_ALL).setContentIntent(contentIntent)
				.setOngoing(false).setAutoCancel(true);
        notificationManager.notify(notifyId, nbuilder.build());
	}
	
	/**
	 * Accepts non-empty links that are http or https URLs or begin with "qm-loker"; null or empty
	 * gives false.
	 */
	private boolean isLinkValid(String link) {
		boolean isValid = false;
		if(StringUtil.isNotEmpty(link) && (URLUtil.isNetworkUrl(link)||link.startsWith("qm-loker"))) {
			isValid = true;
		}
		return isValid;
	}
}
