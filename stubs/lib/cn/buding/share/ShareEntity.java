// Stand-in for the maker's share SDK (sharing to WeChat, Weibo and QQ), written from this app's
// calls; it lets the app's code run and contacts no real service.
package cn.buding.share;

import java.util.EnumMap;
import java.util.Map;

/**
 * What to share: a link with title, summary and thumbnail, or an image. One channel may be given
 * its own content type.
 */
public class ShareEntity {
    public enum Type {
        WEBVIEW, IMAGE
    }

    private final Type type;
    private final Map<ShareChannel, Type> customTypes = new EnumMap<ShareChannel, Type>(ShareChannel.class);
    private String title;
    private String summary;
    private String url;
    private String imageUrl;
    private int imageResId;
    private String imagePath;

    public ShareEntity(Type type) {
        this.type = type;
    }

    public ShareEntity setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareEntity setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public ShareEntity setUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareEntity setImageByNetUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareEntity setImageByLocalRes(int resId) {
        this.imageResId = resId;
        return this;
    }

    public ShareEntity setImageByLocalRes(String filePath) {
        this.imagePath = filePath;
        return this;
    }

    /**
     * Shares this content as the given type when it goes to that channel.
     */
    public ShareEntity setCustomElement(ShareChannel channel, Type type) {
        customTypes.put(channel, type);
        return this;
    }

    public Type getType() {
        return type;
    }

    /**
     * The type used for the channel: its custom type if one was set, else the entity's type.
     */
    public Type getType(ShareChannel channel) {
        Type custom = customTypes.get(channel);
        return custom != null ? custom : type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getImagePath() {
        return imagePath;
    }
}
