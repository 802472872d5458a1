/*
 * Plain JsonApiTask: result 1 with a bean, -1 without one.
 */
package cn.ralravex.applestore.task;

import android.content.Context;

import cn.buding.common.net.ApiRequest;

public class RecommendApiTask extends JsonApiTask {

    public RecommendApiTask(Context context, ApiRequest request) {
        super(context, request);
    }

}
