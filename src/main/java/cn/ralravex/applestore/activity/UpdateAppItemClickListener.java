/*
 * Click handler that opens AppDetailActivity for one app from the update list, passing its model
 * under the extra_app_model intent extra.
 */
package cn.ralravex.applestore.activity;

import android.content.Intent;
import android.view.View;

import cn.ralravex.applestore.model.ClassifyAppInfo;

class UpdateAppItemClickListener implements View.OnClickListener
{
	final UpdateAppActivity	activity;
	final ClassifyAppInfo	appInfo;

	UpdateAppItemClickListener(final UpdateAppActivity activity,
			final ClassifyAppInfo appInfo)
	{
		this.activity = activity;
		this.appInfo = appInfo;
	}

	public void onClick(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("extra_app_model", appInfo);
		intent.setClass(activity, AppDetailActivity.class);
		activity.startActivity(intent);
	}
}
