/*
 * Click handler for a row's arrow that flips the app's expanded flag and then redraws the list, so
 * the adapter re-renders the arrow and the note height.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.ralravex.applestore.model.ClassifyAppInfo;

class ExpandToggleListener implements View.OnClickListener
{
    final UpdateAppAdapter adapter;
    final ClassifyAppInfo  appInfo;

    ExpandToggleListener(final UpdateAppAdapter adapter,
            final ClassifyAppInfo appInfo)
    {
        this.adapter = adapter;
        this.appInfo = appInfo;
    }

    public void onClick(final View v)
    {
        boolean isOpen = appInfo.isOpen;
        appInfo.setOpen(!isOpen);
        // The redraw is what applies the new flag, because setOpen alone changes nothing on
        // screen.
        adapter.activity.appAdapter.notifyDataSetChanged();
    }
}
