package cn.ralravex.applestore.task;

import android.content.Context;

import cn.buding.common.net.ApiRequest;

/**
 * A JSON task that shows the loading dialog.
 */
public class PrimaryApiTask extends JsonApiTask {

    public PrimaryApiTask(Context context, ApiRequest request) {
        super(context, request);
        setShowDialog(true);
    }

}
