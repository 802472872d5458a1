/*
 * Asks the app manager to uninstall the package of the row's app when its uninstall button is
 * tapped.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.ralravex.applestore.model.AppInfo;

class UninstallClickListener implements View.OnClickListener
{
	final AppListAdapter adapter;
	final AppInfo info;
	
	UninstallClickListener(AppListAdapter adapter, AppInfo info)
	{
		this.adapter = adapter;
		this.info = info;
	}
	
	@Override
	public void onClick(View view)
	{
		adapter.activity.uninstallPackage(info.getmPackName());
	}

}
