/*
 * Adapter for the list of apps with pending updates. It reads the activity's pendingApps list and
 * binds each row to a DownloadViewBinder that the download manager keeps under the app's download
 * address. Each row shows old and new version, size, icon, name and update notes, with an arrow
 * that expands or collapses the notes. The arrow and the action button get fresh listeners on
 * every bind, so recycled rows act on the app they now show.
 */
package cn.ralravex.applestore.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.buding.common.util.StringUtil;
import cn.buding.common.widget.AsyncImageView;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.download.DownloadItem;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.service.DownloadViewBinder;

class UpdateAppAdapter extends BaseAdapter
{
    final UpdateAppActivity activity;

    UpdateAppAdapter(final UpdateAppActivity activity)
    {
        this.activity = activity;
    }

    public int getCount()
    {
        return activity.pendingApps.size();
    }

    public Object getItem(int position)
    {
        // Out-of-range positions give null; getView indexes pendingApps without this check.
        return (position >= 0 && position < activity.pendingApps.size()) ? activity.pendingApps
                .get(position)
                : null;
    }

    public long getItemId(final int position)
    {
        return position;
    }

    public View getView(final int position, View convertView,
            final ViewGroup parent)
    {
        if (convertView == null)
        {
            // A row is inflated only when there is no view to recycle.
            convertView = View.inflate(activity, R.layout.list_item_update_app,
                    null);
        }

        AsyncImageView ivIcon = (AsyncImageView) convertView
                .findViewById(R.id.iv_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_app_name);
        TextView tvVersion = (TextView) convertView
                .findViewById(R.id.tv_app_version);
        TextView tvTotalSize = (TextView) convertView
                .findViewById(R.id.tv_total_size);
        TextView tvSpeed = (TextView) convertView.findViewById(R.id.tv_speed);
        TextView tvClassify = (TextView) convertView
                .findViewById(R.id.tv_app_classify);
        TextView tvState = (TextView) convertView.findViewById(R.id.tv_state);
        View progress = convertView.findViewById(R.id.progress);
        View flProgress = convertView.findViewById(R.id.fl_progress_container);
        ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
        TextView tvUpdate = (TextView) convertView
                .findViewById(R.id.tv_update_text);

        ClassifyAppInfo appInfo = (ClassifyAppInfo) activity.pendingApps
                .get(position);
        if (appInfo != null)
        {
            // The version text is the old version, a hyphen, the new version, two spaces and the
            // size, for example 1.0-1.1  5M.
            tvVersion.setText(appInfo.app_version + "-"
                    + appInfo.app_version_new + "  " + appInfo.app_filesize);

            // isOpen picks the arrow image and the note height, 100 lines when open and 2 when
            // closed. ExpandToggleListener flips the flag and triggers the redraw that applies it.
            ivArrow.setImageResource(appInfo.isOpen ? R.drawable.ic_arraw_up_gray
                    : R.drawable.ic_arraw_down_gray);
            ivArrow.setOnClickListener(new ExpandToggleListener(this, appInfo));

            tvUpdate.setMaxLines(appInfo.isOpen ? 100 : 2);

            // The action button is enabled only when both the bundle id and the download address
            // are non-empty.
            tvState.setEnabled(StringUtil.isNotEmpty(appInfo.app_bundleid)
                    && StringUtil.isNotEmpty(appInfo.app_download));
            tvUpdate.setText(appInfo.app_update_info);

            ivIcon.setImageUrlAndLoad(appInfo.app_icon + "");
            tvName.setText(appInfo.app_name + "");

            DownloadItem listener = activity.downloadManager
                    .getListener(appInfo.app_download);
            DownloadViewBinder viewHolder = null;
            // An existing binder for this address is reused. Otherwise a new one is made for
            // innerListView and registered, so each address ends up with one binder.
            if (listener instanceof DownloadViewBinder)
            {
                viewHolder = (DownloadViewBinder) listener;
            }
            else
            {
                viewHolder = new DownloadViewBinder(
                        activity.context, position, activity.innerListView);
                activity.downloadManager.putListener(appInfo.app_download,
                        viewHolder);
            }

            // The position and all setters are applied before refresh on every bind, so a reused
            // binder updates the row now on screen rather than the row it was created for.
            viewHolder.setPosition(position, activity.innerListView);
            viewHolder.setAppInfo(appInfo);
            viewHolder.setProgressBar((ProgressBar) progress);
            viewHolder.setDownloadView(tvClassify);
            viewHolder.setActionButton(tvState);
            viewHolder.setPauseView(flProgress);
            viewHolder.setSpeedText(tvSpeed);
            viewHolder.setSizeText(tvTotalSize);
            viewHolder.refresh();
            tvState.setOnClickListener(new UpdateAppActionListener(
                    this, appInfo));
        }
        return convertView;
    }
}
