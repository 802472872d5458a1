/*
 * Sends its request via JsonApiTask with no cache and no forced remote.
 */
package cn.ralravex.applestore.task;

import android.content.Context;

import cn.buding.common.net.ApiRequest;

public class SearchApiTask extends JsonApiTask {

    public SearchApiTask(Context context, ApiRequest request) {
        super(context, request);
    }

}
