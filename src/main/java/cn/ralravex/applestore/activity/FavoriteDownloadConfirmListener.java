package cn.ralravex.applestore.activity;

import android.content.DialogInterface;

import cn.ralravex.applestore.model.ClassifyAppInfo;

/**
 * Dialog button handler for a favorite row: it starts the app's download and then redraws the
 * favorites list.
 */
class FavoriteDownloadConfirmListener implements DialogInterface.OnClickListener
{
	final MyFavoriteActivity	activity;
	final ClassifyAppInfo		appInfo;

	FavoriteDownloadConfirmListener(final MyFavoriteActivity activity,
			final ClassifyAppInfo appInfo)
	{
		this.activity = activity;
		this.appInfo = appInfo;
	}

	public void onClick(final DialogInterface dialog, final int which)
	{
		// No network check and no state change happen here, and which is not checked; the download
		// starts on any button routed to this listener.
		activity.startDownload(appInfo);
		// The adapter may not exist yet, so the redraw is skipped when it is null.
		if (activity.favoriteAdapter != null)
		{
			activity.favoriteAdapter.notifyDataSetChanged();
		}
	}
}
