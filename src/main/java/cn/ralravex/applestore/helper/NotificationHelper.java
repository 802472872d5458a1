/*
 * Posts an auto-cancelling notification that opens UpdateAppActivity when tapped, optionally with
 * default sound, vibration and lights.
 */
package cn.ralravex.applestore.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.activity.UpdateAppActivity;

public class NotificationHelper {
	// counter used for the PendingIntent request code and the notification id
	private static int notificationId = 100;

	public static void showUpdateNotification(Context context, String ticker, String title, String content, boolean aloudNotification) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder nb = new NotificationCompat.Builder(context);

		Intent intent = new Intent();
		intent.setClass(context, UpdateAppActivity.class);
		// The post-increment gives each call a fresh request code, so older notifications keep
		// their own intent; notify below then uses the incremented value, e.g. request code 100
		// and id 101.
		PendingIntent pi = PendingIntent.getActivity(context, notificationId++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The ticker argument becomes the content title, and the title argument becomes both the
		// ticker and the content text.
		nb.setSmallIcon(R.drawable.ic_launcher).setTicker(title).setWhen(System.currentTimeMillis()).setContentTitle(ticker).setContentText(title).setContentIntent(pi).setOngoing(false).setAutoCancel(true);
		if (aloudNotification)
			nb.setDefaults(Notification.DEFAULT_ALL);

		Notification n = nb.build();
		manager.notify(notificationId, n);
	}
}
