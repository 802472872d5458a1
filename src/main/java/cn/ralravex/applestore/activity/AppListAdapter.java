/*
 * Binds the app manager's appInfos list to list rows, each showing an icon, a name, a size, an
 * uninstall check box and an uninstall button. Rows read the list straight from the activity, so
 * changes to it show after notifyDataSetChanged. Each bind creates new click listeners tied to
 * that row's AppInfo, so a recycled row never acts on its earlier item.
 */
package cn.ralravex.applestore.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.buding.common.util.StringUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.model.AppInfo;

class AppListAdapter extends BaseAdapter
{
	final AppManagerActivity activity;
	
	AppListAdapter(AppManagerActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public int getCount()
	{
		return this.activity.appInfos.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions give null instead of throwing.
		return position < 0 || position >= this.getCount() ? null : this.activity.appInfos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null) {
			convertView = View.inflate(activity, R.layout.list_item_app, null);	
		}
		ImageView icon = (ImageView)convertView.findViewById(R.id.iv_app_icon);
		TextView appName = (TextView)convertView.findViewById(R.id.tv_app_name);
		TextView appSize = (TextView)convertView.findViewById(R.id.tv_app_size);
		CheckBox unisntallBox = (CheckBox)convertView.findViewById(R.id.cb_uninstall);
		View uninstall = convertView.findViewById(R.id.tv_uninstall);
		AppInfo info = this.activity.appInfos.get(position);
		if(info != null) {
			// The first row gets the up-round background, the last row the down-round one, and the
			// rest the plain one; with a single app, position 0 matches the first branch and gets
			// only the up-round style.
			if(position == 0) {	
				convertView.setBackgroundResource(R.drawable.list_selector_up_round_background);
			} else if(position == this.activity.appInfos.size() - 1) {
				convertView.setBackgroundResource(R.drawable.list_selector_down_round_background);
			} else {
				convertView.setBackgroundResource(R.drawable.list_selector_background);
			}	
			unisntallBox.setChecked(info.isCheck());
			unisntallBox.setOnClickListener(new CheckClickListener(this, info));
			icon.setImageDrawable(info.getmIcon());
			appName.setText(info.getmAppName());
			// An empty size clears the recycled view's previous text.
			if(!StringUtil.isEmpty(info.getmAppSize()))
				appSize.setText(info.getmAppSize());
			else
				appSize.setText("");
			uninstall.setOnClickListener(new UninstallClickListener(this, info));
		}
		return convertView;
	}

}
