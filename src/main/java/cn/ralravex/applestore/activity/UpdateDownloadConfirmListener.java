/*
 * Dialog click handler that starts the download for one update row, whichever button it is
 * attached to, and then redraws the update list.
 */
package cn.ralravex.applestore.activity;

import android.content.DialogInterface;

import cn.ralravex.applestore.model.ClassifyAppInfo;

class UpdateDownloadConfirmListener implements DialogInterface.OnClickListener
{
    final UpdateAppActivity activity;
    final ClassifyAppInfo   appInfo;

    UpdateDownloadConfirmListener(final UpdateAppActivity activity,
            final ClassifyAppInfo appInfo)
    {
        this.activity = activity;
        this.appInfo = appInfo;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        activity.startDownload(appInfo);
        // A null adapter only skips the redraw; the download has already started.
        if (activity.appAdapter != null)
        {
            activity.appAdapter.notifyDataSetChanged();
        }
    }
}
