// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.image;

/**
 * Settings for decoding a loaded image.
 */
public class ImageLoadConfig {

    /** Upper bound on width x height of a decoded bitmap; 0 for no bound. */
    public int maxPixels;
}
