/*
 * Gives access to the one stored advert and its full-screen image. getAdvert reads the advert from
 * AdvertDao and returns it only when both its screen image and screen URL are non-empty.
 * getAdvertDrawable takes that image URL, looks up the cached file through the shared FileCache
 * and decodes it into a drawable. One instance comes from getInstance, which builds it with the
 * first context it is given.
 */
package cn.ralravex.applestore.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.buding.common.cache.FileCache;
import cn.buding.common.util.StringUtil;
import cn.ralravex.applestore.database.AdvertDao;
import cn.ralravex.applestore.model.Advert;

import java.io.File;

public class AdvertManager {

	private AdvertDao advertDao;
	private Context context;
	public static AdvertManager instance;

	public AdvertManager(Context context) {
		this.context = context;
		this.advertDao = new AdvertDao(this.context);
	}

	public static AdvertManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AdvertManager.class) {
				if (instance == null) {
					instance = new AdvertManager(context);
				}
			}
		}
		return instance;
	}

	public void clear() {
	}

	public Drawable getAdvertDrawable() {
		BitmapDrawable result = null;
		Advert advert = getAdvert();
		if (advert != null) {
			String imgUrl = advert.screen_img;
			File f = FileCache.getInstance().getFile(imgUrl);
			Bitmap bitmap = null;
			if (f != null) {
				// Any failure while decoding, including an out-of-memory error, is swallowed, so
				// the caller only ever sees null for an unusable image.
				try {
					bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
				} catch (Throwable e) {
				}
			}
			if (bitmap != null) {
				result = new BitmapDrawable(null, bitmap);
			}
		}

		return result;
	}

	public Advert getAdvert() {
		Advert result = null;
		Advert advert = advertDao.getAdvert();
		if (advert != null && !StringUtil.isEmpty(advert.screen_img)
				&& !StringUtil.isEmpty(advert.screen_url)) {
			result = advert;
		}
		return result;
	}
}
