/*
 * Refreshes the app manager's list on any message it handles, whatever the message holds.
 */
package cn.ralravex.applestore.activity;

import android.os.Handler;
import android.os.Message;

class AppManagerHandler extends Handler
{
	final AppManagerActivity activity;
	
	AppManagerHandler(AppManagerActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		activity.adapter.notifyDataSetChanged();
	}

}
