// Stand-in for the Xiaomi push SDK, written from this app's calls; it lets the app's code run and
// contacts no real service.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A pushed message: pass-through flag (1 = pass-through), title, description, extra values and
 * notification id.
 */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No message id or content, unlike the Xiaomi class.
     */
    private int passThrough;
    private String title;
    private String description;
    private HashMap<String, String> extra = new HashMap<String, String>();
    private int notifyId;

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Never null. */
    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<String, String>(extra);
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    @Override
    public String toString() {
        return "passThrough={" + passThrough + "}, title={" + title + "}, description={" + description
                + "}, extra={" + extra + "}, notifyId={" + notifyId + "}";
    }
}
