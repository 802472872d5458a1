/*
 * Static helpers that read and write typed values in one preferences file named after the package,
 * plus fixed external-storage paths for app data. Every write commits synchronously, and each
 * getter has a fixed default for missing keys.
 */
package cn.ralravex.applestore.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Environment;

public class SharedPrefs {

	/**
	 * Computed once when the class loads, from the external storage directory at that time.
	 */
	public static final String storageRoot = Environment.getExternalStorageDirectory().getPath();
	public static final String appDataDir =  storageRoot + "/cn.ralravex.applestore";
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static SharedPreferences getPrefs(Context context) {
		
		// From Honeycomb on, multi-process mode makes the file reload when another process of the
		// app has changed it; older releases use private mode.
		int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
		return context.getSharedPreferences(getPrefsName(context), mode);
	}
	
	public static void putInt(Context context, String key, int value) {
		Editor editor = getPrefs(context).edit();
		editor.putInt(key, value);
		// commit writes to disk before returning; its success flag is ignored.
		editor.commit();
	}
	
	public static int getInt(Context context, String key) {
		
		SharedPreferences prefs = getPrefs(context);
		// A missing int reads as -1, which looks the same as a stored -1; getLong does the same.
		return prefs.getInt(key, -1);
	}
	
	private static String getPrefsName(Context context) {
		// Same name as the default preferences file, e.g. "cn.ralravex.applestore_preferences".
		return context.getPackageName() + "_preferences";
	}

	public static void putBoolean(Context context, String key, boolean value) {
		
		Editor editor = getPrefs(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolean(Context context, String key, boolean default_value) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(key, default_value);
	}
	
	public static void putLong(Context context, String key, long value) {
		Editor editor = getPrefs(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static long getLong(Context context, String key) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong(key, -1);
	}
	
	public static void putString(Context context, String key, String value) {
		Editor editor = getPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String getString(Context context, String key) {
		SharedPreferences prefs = getPrefs(context);
		// Missing strings read as an empty string.
		return prefs.getString(key, "");
	}
	
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences prefs = getPrefs(context);
		// Without a given default, a missing boolean reads as false.
		return prefs.getBoolean(key, false);
			
	}
}
