/*
 * Base for API tasks: runBackground calls the subclass's doRequest and turns any failure into an
 * Integer result code, retrying only when handleErrorCode accepts an API error. An APIException's
 * error body is kept in response, and its message goes through TaskHandler to be shown as a toast.
 * The constructor registers a message for -1, the code returned when no API response was received.
 */
package cn.ralravex.applestore.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.buding.common.exception.CustomException;
import cn.buding.common.task.BaseTask;
import cn.buding.common.util.StringUtil;
import cn.ralravex.applestore.exception.APIException;
import cn.ralravex.applestore.model.RespMsg;
import cn.ralravex.applestore.widget.LoadingDialog;

public abstract class BaseApiTask extends BaseTask {

    private int retryCount = 0;

	protected RespMsg response;

    private Handler handler = new TaskHandler(this);

	protected Context context;

    public BaseApiTask(Context context) {
        super(context);
        this.context = context;
        setShowToast(true);
        putCodeMessage(-1, "哎呀，网络好像不太好，检查一下吧");
        retryCount = 3;
    }

    protected Object executeWithRetry() {
        response = null;
        boolean errorCodeHandled = false;
        try {
            return doRequest();
        } catch (APIException apie) {
            response = apie.getError();
            Log.d("AuthTask", "request api failed. error resp = " + response);
            if (response != null)
                errorCodeHandled = handleErrorCode(response.result);

        } catch (CustomException ce) {
            Log.d("AuthTask", "request api failed. ce=", ce);

        } catch (Exception e) {
            Log.v("AuthTask", "task running fail. ", e);
        }
        // handleErrorCode returns false here, so retries need a subclass that returns true; with
        // retryCount at 3, the first two handled errors retry and the third gives up, for at most
        // three attempts.
        if (errorCodeHandled && --retryCount > 0) {
            return executeWithRetry();
        } else {
            // Without an API response the code is -1, as after a CustomException or any other
            // exception; otherwise the server's result code is returned.
            return Integer.valueOf((response == null) ? -1 : response.result);
        }
    }

	protected final Object runBackground(Void... params) {
		return executeWithRetry();
	}

	@Override
	protected Dialog createDialog() {
		return new LoadingDialog(context);
	}

    /**
     * The message is not shown here but sent to TaskHandler, whose case for what 2 shows it as a
     * toast, and only when errormsg is non-empty.
     */
    protected boolean handleErrorCode(int code) {
        Log.w("AuthTask", "authtask receive code " + code);
    	if (response != null && StringUtil.isNotEmpty(response.errormsg)) {
    		Message msg = Message.obtain();
    		msg.what = 2;
    		msg.obj = response.errormsg;
    		handler.sendMessage(msg);
    	}
		/* By default, we don't handle error code */
		return false;
	}

	/**
     * Performs the request on the background thread and returns its result.
     * @throws CustomException
     */
    protected abstract Object doRequest() throws CustomException;

    @Override
    protected Object doInBackground(Object[] objects) {
        return runBackground((Void[]) objects);
    }

}
