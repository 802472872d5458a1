/*
 * Adapter for the favorites list that reads the activity's favorites list directly and binds each
 * row to a DownloadViewBinder kept by the download manager. Binders are looked up by the app's
 * download address, so one binder is created per address and then reused as rows scroll or are
 * redrawn. Each row's action button sends clicks to a FavoriteActionClickListener for that row's
 * app.
 */
package cn.ralravex.applestore.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.buding.common.util.StringUtil;
import cn.buding.common.widget.AsyncImageView;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.download.DownloadItem;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.service.DownloadViewBinder;
import cn.ralravex.applestore.widget.LevelView;

class FavoriteAdapter extends BaseAdapter
{
	final MyFavoriteActivity	activity;

	FavoriteAdapter(final MyFavoriteActivity activity)
	{
		this.activity = activity;
	}

	public int getCount()
	{
		return activity.favorites.size();
	}

	public Object getItem(int position)
	{
		// Out-of-range positions give null instead of throwing; getView indexes the list without
		// this check.
		return (position >= 0 && position < activity.favorites.size()) ? activity.favorites
				.get(position) : null;
	}

	public long getItemId(final int position)
	{
		return position;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent)
	{
		// A row is inflated only when there is no view to recycle, but the findViewById lookups
		// below run on every bind.
		if (convertView == null)
		{
			convertView = View.inflate(activity,
					R.layout.list_item_classify_app, null);
		}

		TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
		AsyncImageView ivIcon = (AsyncImageView) convertView
				.findViewById(R.id.iv_icon);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_app_name);
		LevelView app_level = (LevelView) convertView
				.findViewById(R.id.app_level);
		TextView tvTotalSize = (TextView) convertView
				.findViewById(R.id.tv_total_size);
		TextView tvSpeed = (TextView) convertView.findViewById(R.id.tv_speed);
		TextView tvClassify = (TextView) convertView
				.findViewById(R.id.tv_app_classify);
		TextView tvState = (TextView) convertView.findViewById(R.id.tv_state);
		View progress = convertView.findViewById(R.id.progress);
		View flProgress = convertView.findViewById(R.id.fl_progress_container);

		ClassifyAppInfo appInfo = activity.favorites
				.get(position);
		if (appInfo != null)
		{
			// The action button is enabled only when both the bundle id and the download address
			// are non-empty.
			tvState.setEnabled(StringUtil.isNotEmpty(appInfo.app_bundleid)
					&& StringUtil.isNotEmpty(appInfo.app_download));
			// Numbering is one-based, so position 0 shows 1.
			tvNum.setText((position + 1) + "");
			tvClassify.setText(appInfo.genre_name + "   "
					+ appInfo.app_filesize);

			ivIcon.setImageUrlAndLoad(appInfo.app_icon + "");
			tvName.setText(appInfo.app_name + "");
			app_level.setAppLevel((float) appInfo.app_rating);

			DownloadItem listener = activity.downloadManager
					.getListener(appInfo.app_download);
			DownloadViewBinder viewHolder = null;
			// A binder already registered for this address is reused; any other listener type, or
			// none, is replaced by a new binder registered under the address.
			if (listener instanceof DownloadViewBinder)
			{
				viewHolder = (DownloadViewBinder) listener;
			}
			else
			{
				viewHolder = new DownloadViewBinder(
						activity.context, position, activity.listView);
				activity.downloadManager.putListener(appInfo.app_download,
						viewHolder);
			}

			// The binder is pointed at this row's position and freshly found views before
			// refresh(), so progress lands in the row now on screen.
			viewHolder.setPosition(position, activity.listView);
			viewHolder.setAppInfo(appInfo);
			viewHolder.setProgressBar((ProgressBar) progress);
			viewHolder.setDownloadView(tvClassify);
			viewHolder.setActionButton(tvState);
			viewHolder.setPauseView(flProgress);
			viewHolder.setSpeedText(tvSpeed);
			viewHolder.setSizeText(tvTotalSize);
			viewHolder.refresh();
			// A new listener is set on every bind, so a recycled row acts on the app it now shows.
			tvState.setOnClickListener(new FavoriteActionClickListener(
					this, appInfo));
		}
		return convertView;
	}
}
