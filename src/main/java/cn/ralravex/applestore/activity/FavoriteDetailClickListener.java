/*
 * Click handler that opens AppDetailActivity for one favorite, passing the whole app model in the
 * extra_app_model intent extra instead of an id.
 */
package cn.ralravex.applestore.activity;

import android.content.Intent;
import android.view.View;

import cn.ralravex.applestore.model.ClassifyAppInfo;

class FavoriteDetailClickListener implements View.OnClickListener
{
	final MyFavoriteActivity	activity;
	final ClassifyAppInfo		appInfo;

	FavoriteDetailClickListener(final MyFavoriteActivity activity,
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
