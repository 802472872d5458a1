/*
 * Runs its request as a JsonApiTask with default cache and toast settings.
 */
package cn.ralravex.applestore.task;

import android.content.Context;

import cn.buding.common.net.ApiRequest;

public class FeedbackApiTask extends JsonApiTask {

    public FeedbackApiTask(Context context, ApiRequest request) {
        super(context, request);
    }

}
