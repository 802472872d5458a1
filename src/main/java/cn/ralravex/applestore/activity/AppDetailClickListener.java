/*
 * Opens the detail screen for one app when its row is clicked, handing the app's info object to
 * AppDetailActivity as an intent extra under "extra_app_model".
 */
package cn.ralravex.applestore.activity;

import android.content.Intent;
import android.view.View;

import cn.ralravex.applestore.model.ClassifyAppInfo;

class AppDetailClickListener implements View.OnClickListener {
    final MyDownloadActivity activity;
    final ClassifyAppInfo info;

    AppDetailClickListener(MyDownloadActivity myDownloadActivity, ClassifyAppInfo classifyAppInfo) {
        this.activity = myDownloadActivity;
        this.info = classifyAppInfo;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Putting an object in an Intent this way needs ClassifyAppInfo to be Parcelable or
        // Serializable.
        intent.putExtra("extra_app_model", this.info);
        intent.setClass(this.activity, AppDetailActivity.class);
        this.activity.startActivity(intent);
    }
}
