/*
 * Flips the row's AppInfo check flag when its check box is tapped, then lets the app manager
 * update its uninstall button.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.ralravex.applestore.model.AppInfo;

class CheckClickListener implements View.OnClickListener
{
	final AppListAdapter adapter;
	final AppInfo info;
	
	CheckClickListener(AppListAdapter adapter, AppInfo info)
	{
		this.adapter = adapter;
		this.info = info;
	}
	
	@Override
	public void onClick(View view)
	{
		info.setCheck(!info.isCheck());
		adapter.activity.updateUninstallButton();
	}

}
