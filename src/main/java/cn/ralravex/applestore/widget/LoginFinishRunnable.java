/*
 * Closes the callback's WeiXinLoginDialog with RESULT_OK; it is posted with a delay after a
 * successful login.
 */
package cn.ralravex.applestore.widget;

import android.app.Activity;

class LoginFinishRunnable implements Runnable
{
    final WeiXinLoginCallback listener;

    LoginFinishRunnable(WeiXinLoginCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.dialog.setResult(Activity.RESULT_OK);
        listener.dialog.finish();
    }
}
