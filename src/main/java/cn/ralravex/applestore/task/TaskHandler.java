/*
 * Receives messages from BaseApiTask on the looper of the thread that constructed the task; what 2
 * carries an error message, shown as a toast only when the owning task has toasts enabled.
 */
package cn.ralravex.applestore.task;

import android.os.Handler;
import android.os.Message;

import cn.buding.common.widget.ToastUtil;

class TaskHandler extends Handler {

    final BaseApiTask owner;

    TaskHandler(final BaseApiTask owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
            	if (msg.obj != null && owner.showToast) {
            		ToastUtil.makeText(owner.context, (String) msg.obj).show();
            	}
            break;
            default:break;
        }
    }
}
