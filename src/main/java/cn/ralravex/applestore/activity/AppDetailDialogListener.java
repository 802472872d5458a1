/*
 * Dialog click handler that ignores which button was pressed and asks the owning AppDetailActivity
 * to restart its download.
 */
package cn.ralravex.applestore.activity;

import android.content.DialogInterface;

class AppDetailDialogListener implements DialogInterface.OnClickListener
{
	final AppDetailActivity	activity;

	AppDetailDialogListener(final AppDetailActivity appDetailActivity)
	{
		this.activity = appDetailActivity;
	}

	public void onClick(final DialogInterface dialog, final int which)
	{
		activity.restartDownload();
	}
}
