/*
 * A JsonApiTask with both cache flags turned on, showing a LoadingDialog while the request runs.
 */
package cn.ralravex.applestore.task;

import android.content.Context;

import cn.buding.common.net.ApiRequest;

public class DetailExtraApiTask extends JsonApiTask {

    public DetailExtraApiTask(Context context, ApiRequest request) {
        super(context, request);
        setCacheOptions(true, true);
        setShowDialog(true);
    }

}
