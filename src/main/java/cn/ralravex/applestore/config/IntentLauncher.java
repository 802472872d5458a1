/*
 * Starts other apps for the store. openApp launches an installed package by its bundle id.
 * installApk hands a finished download's file to the system package installer. Both return false
 * when there is no context or nothing to launch. The download task and file are resolved through
 * the shared DownloadManager.
 */
package cn.ralravex.applestore.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.ralravex.applestore.download.DownloadManager;
import cn.ralravex.applestore.download.DownloadTask;

import java.io.File;

public class IntentLauncher {

	private Context context;
	private DownloadManager downloadManager;
	public static IntentLauncher instance;
	
	public IntentLauncher(Context context){
		this.context = context;
		this.downloadManager = DownloadManager.getInstance(this.context);
	}
	
	public static IntentLauncher getInstance(Context context){
		if(instance == null){
			synchronized (IntentLauncher.class) {
				if(instance == null){
					instance = new IntentLauncher(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns false when the package has no launch intent, for example because it is not installed
	 * or has no launcher activity. FLAG_ACTIVITY_NEW_TASK is needed because the stored context may
	 * not be an activity.
	 */
	public boolean openApp(String bundle){
		boolean result = false;
		if(context != null){
			PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(bundle);
            if (intent != null){
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            	context.startActivity(intent);
            	result = true;
            }
		}
		
		return result;
	}
	
	/**
	 * Requires both a known download task and an existing file. The file is passed as a file URI
	 * with the APK MIME type so the system installer handles it.
	 */
	public boolean installApk(String downloadKey){
		boolean result = false;
		if(context != null){
			DownloadTask task = downloadManager.findTask(downloadKey);
			File file = downloadManager.getFile(task);
			if(task != null && file != null){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW); 
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				result = true;
			}
		}
		return result;
	}
}
