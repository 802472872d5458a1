/*
 * Sends its request through JsonApiTask unchanged, with caching and forced-remote both off.
 */
package cn.ralravex.applestore.task;

import android.content.Context;

import cn.buding.common.net.ApiRequest;

public class NoticeApiTask extends JsonApiTask {

    public NoticeApiTask(Context context, ApiRequest request) {
        super(context, request);
    }
}
