/*
 * Handles the version check result. When the server's version code is greater than the installed
 * one, it shows the upgrade dialog with the download link and tips, and records the current time
 * under "key_update_time". A failed request, a null bean or null data does nothing.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskListener;
import cn.buding.common.util.PackageUtil;
import cn.ralravex.applestore.task.VersionApiTask;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.model.NewVersion;

class VersionCheckListener implements TaskListener {
    final MainActivity activity;
    final VersionApiTask versionSource;

    VersionCheckListener(MainActivity activity, VersionApiTask versionApiTask) {
        this.activity = activity;
        this.versionSource = versionApiTask;
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        NewVersion newVersion = (NewVersion) this.versionSource.getBean();
        if (newVersion != null && newVersion.data != null) {
            // Integer version codes are compared. Server 12 against installed 11 shows the dialog,
            // while 11 against 11 does not.
            if (newVersion.data.version > PackageUtil.getVersionCode(this.activity)) {
                this.activity.showUpgradeDialog(newVersion.data.downloadurl, newVersion.data.tips);
                // The time is saved, in milliseconds since the epoch, only when the dialog is
                // shown.
                SharedPrefs.putLong(this.activity.context, "key_update_time", System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onFailure(BaseTask task, Object result) {
    }
}
