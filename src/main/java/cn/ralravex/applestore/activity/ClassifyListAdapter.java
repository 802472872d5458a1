/*
 * Feeds the main screen's sectioned list, with one section per id in the activity's classifyIds
 * and one row per app in that id's array in classifyApps. Counts, rows and headers all read
 * MainActivity's shared fields, so those fields must agree with each other whenever the list is
 * redrawn. Each row is bound to a DownloadViewBinder that is registered with the download manager
 * as the listener for the app's app_download value, and the same binder is reused when the row is
 * bound again. Header "more" areas open the genre page, and each row's state button hands off to
 * ClassifyActionClickListener.
 */
package cn.ralravex.applestore.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.buding.common.util.StringUtil;
import cn.buding.common.widget.AsyncImageView;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.download.DownloadItem;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.IndexApp;
import cn.ralravex.applestore.sections.SectionedAdapter;
import cn.ralravex.applestore.service.DownloadViewBinder;
import cn.ralravex.applestore.widget.LevelView;

/**
 * 应用分类列表适配器
 *
 */
class ClassifyListAdapter extends SectionedAdapter {
    /**
     * Owning activity. Every count and lookup reads its classifyIds, classifyApps and indexData
     * fields directly.
     */
    final MainActivity activity;

    ClassifyListAdapter(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * @return 应用分类数量
     */
    @Override
    public int getSectionCount() {
        // Every id in classifyIds yields a section, even when classifyApps has no array for it;
        // such a section reports zero items.
        return this.activity.classifyIds.size();
    }

    /**
     * 获取分类下的应用总数
     * @param sectionIndex 分类下标
     */
    @Override
    public int getItemCount(int sectionIndex) {
        int count = 0;
        // Returns 0 until indexData is loaded, for an index outside classifyIds, or when the
        // category has no array. classifyApps is keyed by genre id, not by section index: with
        // classifyIds = [7, 3], section 1 reads classifyApps.get(3).
        if (!(this.activity.indexData == null || sectionIndex >= this.activity.classifyIds.size() || sectionIndex < 0)) {
            ClassifyAppInfo[] apps = (ClassifyAppInfo[]) this.activity.classifyApps.get(((Integer) this.activity.classifyIds.get(sectionIndex)).intValue());
            if (apps != null) {
                count = apps.length;
            }
        }
        return count;
    }

    /**
     * 获取分类下的某个应用
     * @param position 列表中的位置
     * @param childIndex 应用在分类中的下标
     * @param sectionIndex 分类下标
     * @param view 如果系统回收的缓存包含应用,则不需要再重新创建布局
     * @param viewGroup
     * @return
     */
    @Override
    public View getChildView(int position, int childIndex, int sectionIndex, View view, ViewGroup viewGroup) {
        // Reuses the recycled row when one is passed in, otherwise inflates list_item_classify_app
        // with no parent.
        View itemView = view == null ? View.inflate(this.activity.context, R.layout.list_item_classify_app, null) : view;
        //应用图标
        AsyncImageView iconView = (AsyncImageView) itemView.findViewById(R.id.iv_icon);
        //应用序号
        TextView numView = (TextView) itemView.findViewById(R.id.tv_num);
        //应用名称
        TextView nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
        //应用评分
        LevelView levelView = (LevelView) itemView.findViewById(R.id.app_level);
        //应用大小
        TextView sizeView = (TextView) itemView.findViewById(R.id.tv_total_size);
        //下载速度(仅在下载时显示)
        TextView speedView = (TextView) itemView.findViewById(R.id.tv_speed);
        //应用分类
        TextView classifyView = (TextView) itemView.findViewById(R.id.tv_app_classify);
        //应用状态
        TextView stateView = (TextView) itemView.findViewById(R.id.tv_state);
        //下载进度条(仅在下载时显示)
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        //下载阴影背景
        View progressContainer = itemView.findViewById(R.id.fl_progress_container);
        //根据下标获取应用信息类
        ClassifyAppInfo appInfo = findAppInfo(childIndex, sectionIndex);
        // When no app is found at this index, the view is returned without being rebound.
        if (appInfo != null) {
            if (sectionIndex < this.activity.classifyIds.size()) {
                int genreId = ((Integer) this.activity.classifyIds.get(sectionIndex)).intValue();
                ClassifyAppInfo[] apps = (ClassifyAppInfo[]) this.activity.classifyApps.get(genreId);
                // Only the last app of a category gets list_selector_down_round_background. With 5
                // apps, childIndex 4 uses it and indexes 0 to 3 use the plain selector.
                if (apps == null || childIndex != apps.length - 1) {
                    itemView.setBackgroundResource(R.drawable.list_selector_background);
                } else {
                    itemView.setBackgroundResource(R.drawable.list_selector_down_round_background);
                }
            } else {
                itemView.setBackgroundResource(R.drawable.list_selector_background);
            }
            // The state button is enabled only when both the bundle id and app_download are
            // non-empty. Opening uses the bundle id, and downloading or installing uses
            // app_download.
            stateView.setEnabled(StringUtil.isNotEmpty(appInfo.app_bundleid) && StringUtil.isNotEmpty(appInfo.app_download));
            // Numbering restarts at 1 in each section, so the second app of any category shows
            // "2".
            numView.setText("" + (childIndex + 1));
            iconView.setImageUrlAndLoad(appInfo.app_icon);
            nameView.setText("" + appInfo.app_name);
            levelView.setAppLevel((float) appInfo.app_rating);
            classifyView.setText(appInfo.genre_name + "   " + appInfo.app_filesize);
            // A binder already registered under this app_download is reused so there is one per
            // download. Otherwise a new one is created and registered. Either way it is pointed at
            // this row's position and views below, because recycled rows change which app they
            // show.
            DownloadItem downloadItem = this.activity.downloadManager.getListener(appInfo.app_download);
            DownloadViewBinder downloadViewBinder;
            if (downloadItem instanceof DownloadViewBinder) {
                downloadViewBinder = (DownloadViewBinder) downloadItem;
            } else {
                downloadViewBinder = new DownloadViewBinder(this.activity.context, position, this.activity.listView);
                this.activity.downloadManager.putListener(appInfo.app_download, downloadViewBinder);
            }
            downloadViewBinder.setPosition(position, this.activity.listView);
            downloadViewBinder.setAppInfo(appInfo);
            downloadViewBinder.setProgressBar(progressBar);
            downloadViewBinder.setDownloadView(classifyView);
            downloadViewBinder.setActionButton(stateView);
            downloadViewBinder.setPauseView(progressContainer);
            downloadViewBinder.setSpeedText(speedView);
            downloadViewBinder.setSizeText(sizeView);
            // refresh runs only after every view has been handed over, so the binder draws the
            // current state into this row.
            downloadViewBinder.refresh();
            // A fresh listener on each bind ties the click to the app this recycled row now shows.
            stateView.setOnClickListener(new ClassifyActionClickListener(this, appInfo));
        }
        return itemView;
    }

    /**
     * 获取分类标题视图
     * @param sectionIndex 分类下标
     * @param view
     * @param viewGroup
     */
    @Override
    public View getHeaderView(int sectionIndex, View view, ViewGroup viewGroup) {
        // Reuses the recycled header or inflates list_item_index_section.
        View headerView = view == null ? View.inflate(this.activity.context, R.layout.list_item_index_section, null) : view;
        TextView sectionView = (TextView) headerView.findViewById(R.id.tv_section);
        View moreView = headerView.findViewById(R.id.ll_more);
        // For an index past classifyIds, the header is returned with no title set and no click
        // listener.
        if (sectionIndex < this.activity.classifyIds.size()) {
            int genreId = ((Integer) this.activity.classifyIds.get(sectionIndex)).intValue();
            if (!(this.activity.indexData == null || this.activity.indexData.data == null)) {
                // Scans every category in the index data. If several share the genre id, the last
                // match sets the title.
                for (int i = 0; i < this.activity.indexData.data.length; i++) {
                    IndexApp.Classify classify = this.activity.indexData.data[i];
                    if (classify.genre_id == genreId) {
                        sectionView.setText("" + classify.getGenre_name());
                    }
                }
            }
            moreView.setOnClickListener(new GenreClickListener(this, genreId));
        }
        return headerView;
    }

    /**
     * Returns null for a section index past classifyIds, a genre id of -1, a missing array, or a
     * child index past the array's end, so callers must handle null.
     */
    public ClassifyAppInfo findAppInfo(int childIndex, int sectionIndex) {
        ClassifyAppInfo classifyAppInfo = null;
        if (sectionIndex < this.activity.classifyIds.size()) {
            int genreId = ((Integer) this.activity.classifyIds.get(sectionIndex)).intValue();
            if (genreId != -1) {
                ClassifyAppInfo[] apps = (ClassifyAppInfo[]) this.activity.classifyApps.get(genreId);
                if (!(apps == null || childIndex >= apps.length)) {
                    classifyAppInfo = apps[childIndex];
                }
            }
        }
        return classifyAppInfo;
    }

    @Override
    public Object getChildItem(int childIndex, int sectionIndex) {
        // Uses the same lookup as getChildView, so the item data and the drawn row always refer to
        // the same app.
        return findAppInfo(childIndex, sectionIndex);
    }
}
