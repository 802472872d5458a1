/*
 * Default JsonApiTask: one request, no cache use, error toasts on, no dialog set.
 */
package cn.ralravex.applestore.task;

import android.content.Context;

import cn.buding.common.net.ApiRequest;

public class HistoryApiTask extends JsonApiTask {

    public HistoryApiTask(Context context, ApiRequest request) {
        super(context, request);
    }
}
