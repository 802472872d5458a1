/*
 * Expands or collapses a download-list row by flipping the app's isOpen flag, then notifying the
 * activity's adapter so the arrow and the delete text are redrawn.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.ralravex.applestore.model.ClassifyAppInfo;

class ToggleOpenClickListener implements View.OnClickListener {
    final DownloadListAdapter adapter;
    final ClassifyAppInfo info;

    ToggleOpenClickListener(DownloadListAdapter downloadListAdapter, ClassifyAppInfo classifyAppInfo) {
        this.adapter = downloadListAdapter;
        this.info = classifyAppInfo;
    }

    @Override
    public void onClick(View view) {
        boolean isOpen = this.info.isOpen;
        this.info.setOpen(!isOpen);
        this.adapter.activity.adapter.notifyDataSetChanged();
    }
}
