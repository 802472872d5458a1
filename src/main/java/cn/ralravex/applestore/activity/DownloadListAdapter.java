/*
 * Feeds MyDownloadActivity's sectioned list. Each string in categories is a section key, and
 * groupedItems maps each key to its list of apps. Rows show app details with an arrow that expands
 * a delete action, and each row binds a DownloadViewBinder registered with the download manager
 * under the app's app_download value, reusing it across rebinds. Headers for "history" and
 * "downloading" show a title and a group action (clear history, or pause or start all) that goes
 * to DownloadSectionClickListener. Row buttons go to DownloadActionClickListener,
 * ToggleOpenClickListener and DeleteAppClickListener.
 */
package cn.ralravex.applestore.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.buding.common.util.StringUtil;
import cn.buding.common.widget.AsyncImageView;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.download.DownloadItem;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.sections.SectionedAdapter;
import cn.ralravex.applestore.service.DownloadViewBinder;
import cn.ralravex.applestore.widget.LevelView;

import java.util.List;

/**
 * 下载列表分组适配器
 */
class DownloadListAdapter extends SectionedAdapter {
    /**
     * Owning activity. Its categories, groupedItems, downloadTasks and loading fields are read
     * here, and loading is also written.
     */
    final MyDownloadActivity activity;

    DownloadListAdapter(MyDownloadActivity myDownloadActivity) {
        this.activity = myDownloadActivity;
    }

    /**
     * 下载列表分组数量
     * @return 分组数量
     */
    @Override
    public int getSectionCount() {
        // One section per category key. A key with no list in groupedItems yields an empty
        // section.
        return this.activity.categories.size();
    }

    /**
     * 某一个分组下的应用数量
     * @param sectionIndex 分组下标
     */
    @Override
    public int getItemCount(int sectionIndex) {
        int count = 0;
        // Returns 0 while downloadTasks is null, even if groupedItems already holds lists, and for
        // any index outside categories.
        if (this.activity.downloadTasks == null || sectionIndex >= this.activity.categories.size() || sectionIndex < 0) {
            return 0;
        }
        // groupedItems is keyed by the category string. With categories ["downloading",
        // "history"], section 1 reads groupedItems.get("history").
        List list = this.activity.groupedItems.get(this.activity.categories.get(sectionIndex));
        if (list != null) {
            count = list.size();
        }
        return count;
    }

    /**
     * 获取某一个分组下的应用
     * @param position 列表中的位置
     * @param childIndex 应用在分组下的下标
     * @param sectionIndex 分组下标
     * @param view 缓存
     * @param viewGroup
     */
    @Override
    public View getChildView(int position, int childIndex, int sectionIndex, View view, ViewGroup viewGroup) {
        // Reuses the recycled row when one is passed in, otherwise inflates
        // list_item_download_app.
        View itemView = view == null ? View.inflate(this.activity.context, R.layout.list_item_download_app, null) : view;
        //应用序号
        TextView numView = (TextView) itemView.findViewById(R.id.tv_num);
        //应用图标
        AsyncImageView iconView = (AsyncImageView) itemView.findViewById(R.id.iv_icon);
        //应用名称
        TextView nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
        //展开箭头
        ImageView arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
        //删除文字
        TextView deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
        //应用评分
        LevelView levelView = (LevelView) itemView.findViewById(R.id.app_level);
        //应用总大小
        TextView sizeView = (TextView) itemView.findViewById(R.id.tv_total_size);
        //当前下载速度(仅在下载时显示)
        TextView speedView = (TextView) itemView.findViewById(R.id.tv_speed);
        //应用分类
        TextView classifyView = (TextView) itemView.findViewById(R.id.tv_app_classify);
        //应用状态描述
        TextView stateView = (TextView) itemView.findViewById(R.id.tv_state);
        //应用下载进度条(仅在下载时显示)
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        //应用下载覆盖阴影(仅在下载时显示)
        View progressContainer = itemView.findViewById(R.id.fl_progress_container);

        //获取应用在分组中的实体类
        ClassifyAppInfo appInfo = findAppInfo(childIndex, sectionIndex);
        // When no app exists at this index, the view is returned without being rebound.
        if (appInfo != null) {
            // isOpen drives both the arrow direction and the delete text.
            arrowView.setImageResource(appInfo.isOpen ? R.drawable.ic_arraw_up_gray : R.drawable.ic_arraw_down_gray);
            deleteView.setVisibility(appInfo.isOpen ? View.VISIBLE : View.GONE);
            // New listeners on each bind tie the arrow and delete clicks to the app this recycled
            // row now shows.
            arrowView.setOnClickListener(new ToggleOpenClickListener(this, appInfo));
            deleteView.setOnClickListener(new DeleteAppClickListener(this, appInfo));
            // Numbering restarts at 1 in each section.
            numView.setText("" + (childIndex + 1));
            classifyView.setText(appInfo.genre_name + "   " + appInfo.app_filesize);
            iconView.setImageUrlAndLoad(appInfo.app_icon);
            nameView.setText("" + appInfo.app_name);
            levelView.setAppLevel((float) appInfo.app_rating);
            // A binder already registered for this app_download is reused, otherwise a new one is
            // created and registered. It is then pointed at this row's position and views, because
            // rows are recycled.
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
            // refresh runs after every view is set, so the binder draws the current state into
            // this row.
            downloadViewBinder.refresh();
            stateView.setOnClickListener(new DownloadActionClickListener(this, appInfo));
        }
        return itemView;
    }

    /**
     * 获取某个分组的标题视图
     * @param sectionIndex 分组下标
     */
    @Override
    public View getHeaderView(int sectionIndex, View view, ViewGroup viewGroup) {
        // Reuses the recycled header or inflates view_app_download_section.
        View headerView = view == null ? View.inflate(this.activity.context, R.layout.view_app_download_section, null) : view;
        //下载任务/下载历史
        TextView tipView = (TextView) headerView.findViewById(R.id.tv_tip);
        //全部暂停/全部开始/清空历史
        TextView actionView = (TextView) headerView.findViewById(R.id.tv_tip2);
        //分组操作按钮点击区域
        View actionContainer = headerView.findViewById(R.id.ll_container);
        //清空按钮
        View deleteIcon = headerView.findViewById(R.id.iv_delete);
        // For an index past categories, the header is returned with no text set and no listener.
        if (sectionIndex < this.activity.categories.size()) {
            String category = this.activity.categories.get(sectionIndex);
            if (category.equals("history")) {
                tipView.setText("下载历史");
                actionView.setText("清空历史");
                deleteIcon.setVisibility(View.VISIBLE);
            }
            // This scan only ever sets loading to true. When no app is at state 5, the label
            // follows whatever value loading already had, and DownloadSectionClickListener flips
            // that value after each group action.
            if (category.equals("downloading")) {
                List<ClassifyAppInfo> list = this.activity.groupedItems.get(category);
                for (ClassifyAppInfo classifyAppInfo : list) {
                    if (classifyAppInfo.state == 5) {
                        this.activity.loading = true;
                        break;
                    }
                }
                tipView.setText("下载任务");
                actionView.setText(this.activity.loading ? "全部暂停" : "全部开始");
                deleteIcon.setVisibility(View.GONE);
            }
            // The listener gets the category key, which decides whether a tap clears history or
            // pauses or starts every download.
            actionContainer.setOnClickListener(new DownloadSectionClickListener(this, category));
        }
        return headerView;
    }

    /**
     * 获取某个分组中的数据
     */
    public ClassifyAppInfo findAppInfo(int childIndex, int sectionIndex) {
        // Returns null for a section past categories, an empty or null key, a missing list, or a
        // child index past the list's end.
        ClassifyAppInfo classifyAppInfo = null;
        if (sectionIndex >= this.activity.categories.size()) {
            return null;
        }
        String category = this.activity.categories.get(sectionIndex);
        if (StringUtil.isEmpty(category)) {
            return null;
        }

        List list = this.activity.groupedItems.get(category);

        if (!(list == null || childIndex >= list.size())) {
            classifyAppInfo = (ClassifyAppInfo) list.get(childIndex);
        }
        return classifyAppInfo;
    }

    /**
     * 返回指定位置的应用数据
     */
    @Override
    public Object getChildItem(int childIndex, int sectionIndex) {
        // Same lookup as getChildView, so item data and drawn rows match.
        return findAppInfo(childIndex, sectionIndex);
    }
}
