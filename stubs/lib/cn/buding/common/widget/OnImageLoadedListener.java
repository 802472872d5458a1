// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.widget;

import android.graphics.Bitmap;

/**
 * Told when an AsyncImageView's load ends; bitmap is null when it failed.
 */
public interface OnImageLoadedListener {

    void onImageLoaded(String url, Bitmap bitmap);
}
