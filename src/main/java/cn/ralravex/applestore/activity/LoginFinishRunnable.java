/*
 * Delayed step of a successful login that marks the login activity's result as OK and closes it.
 */
package cn.ralravex.applestore.activity;

import android.app.Activity;

class LoginFinishRunnable implements Runnable
{
	final WeixinLoginListener	listener;
	
	LoginFinishRunnable(final WeixinLoginListener listener)
	{
		this.listener = listener;
	}
	
	public void run()
	{
		listener.activity.setResult(Activity.RESULT_OK);
		listener.activity.finish();
	}
}
