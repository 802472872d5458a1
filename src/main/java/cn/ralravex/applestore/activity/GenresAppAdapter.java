/*
 * Adapter for GenresActivity's apps list that draws each app row: rank number, icon, name, genre
 * and size, rating and download controls. Download display is handed to a DownloadViewBinder
 * registered with the download manager under the app's download address; it is created on the
 * first bind of that address and reused afterwards. Each bind points the binder at the current
 * row's views, and the action button gets an AppButtonClickListener that acts on the info's state.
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

class GenresAppAdapter extends BaseAdapter {
	final GenresActivity activity;

	GenresAppAdapter(GenresActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.apps.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getView, out-of-range positions return null here instead of reaching the list.
		if (position >= 0 && position < activity.apps.size()) {
			return activity.apps.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(activity, R.layout.list_item_genres_app, null);
		}
		
		TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
		AsyncImageView ivIcon = (AsyncImageView) convertView.findViewById(R.id.iv_icon);
		TextView tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
		LevelView ivLevel = (LevelView) convertView.findViewById(R.id.app_level);
		TextView tv_total_size = (TextView) convertView.findViewById(R.id.tv_total_size);
		TextView tv_speed = (TextView) convertView.findViewById(R.id.tv_speed);
		TextView tvClassify = (TextView) convertView.findViewById(R.id.tv_app_classify);
		TextView tvDownload = (TextView) convertView.findViewById(R.id.tv_state);
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
		View fl_progress_container = convertView.findViewById(R.id.fl_progress_container);

		ClassifyAppInfo info = activity.apps.get(position);
		if(info != null) {
			// The first row gets the rounded-top background and the last the rounded-bottom one; a
			// one-item list takes the top style because position 0 is checked first.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.list_selector_up_round_background);
			} else if (position == activity.apps.size() - 1) {
				convertView.setBackgroundResource(R.drawable.list_selector_down_round_background);
			} else {
				convertView.setBackgroundResource(R.drawable.list_selector_background);
			}
			// Enabled only when both the bundle id and the download address are present, since the
			// click paths open the app by bundle id or download by address.
			tvDownload.setEnabled(StringUtil.isNotEmpty(info.app_bundleid) && StringUtil.isNotEmpty(info.app_download));
			// The shown rank is one-based: position 0 displays "1".
			tvNum.setText(position + 1 + "");
			tvClassify.setText(info.genre_name + "   " + info.app_filesize);
			// Appending "" turns a null icon or name into the text "null" instead of passing null
			// on.
			ivIcon.setImageUrlAndLoad(info.app_icon + "");
			tvAppName.setText(info.app_name + "");
			float appLevel = (float) info.app_rating;
			ivLevel.setAppLevel(appLevel);

			DownloadViewBinder binder;
			// Reusing the registered binder keeps a single listener per download address; only the
			// first bind of an address creates and registers one.
			DownloadItem item = activity.downloadManager.getListener(info.app_download);
			if (item instanceof DownloadViewBinder) {
				binder = (DownloadViewBinder) item;
			} else {
				binder = new DownloadViewBinder(activity.context, position, activity.listView);
				activity.downloadManager.putListener(info.app_download, binder);
			}
			// A recycled view may have belonged to another app, so the binder is pointed at this
			// row's position and views before refresh redraws them.
			binder.setPosition(position, activity.listView);
			binder.setAppInfo(info);
			binder.setProgressBar(progress);
			binder.setDownloadView(tvClassify);
			binder.setActionButton(tvDownload);
			binder.setPauseView(fl_progress_container);
			binder.setSpeedText(tv_speed);
			binder.setSizeText(tv_total_size);
			binder.refresh();

			tvDownload.setOnClickListener(new AppButtonClickListener(this, info));
		}

		return convertView;
	}

}
