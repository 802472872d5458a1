/*
 * Loads typefaces from the app's assets by file name and keeps them in a static cache, so each
 * font file is read once per process.
 */
package cn.ralravex.applestore.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontLoader {

	private Context context;

	private static final HashMap cache = new HashMap();

	private static FontLoader instance;

	private FontLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FontLoader getInstance(Context context) {
		if (instance == null) {
			instance = new FontLoader(context);
		}
		return instance;
	}

	public Typeface getTypeface(String name) {
		if (name == null)
			return null;

		Typeface tf = (Typeface) cache.get(name);

		// Failed loads return null and are not cached, so a missing asset is retried on every
		// call.
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(context.getAssets(), name);
			} catch (Exception e) {
				tf = null;
			}
			if (tf != null) {
				cache.put(name, tf);
			}
		}
		return tf;
	}
}
