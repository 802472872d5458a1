/*
 * Compares the latest version reported by the version request with the installed version code,
 * then either offers an upgrade or shows a toast.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskCallback;
import cn.buding.common.util.PackageUtil;
import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.task.VersionApiTask;
import cn.ralravex.applestore.model.NewVersion;

class VersionCheckCallback implements TaskCallback
{
    final SettingActivity    activity;
    final VersionApiTask request;

    VersionCheckCallback(final SettingActivity activity,
            final VersionApiTask request)
    {
        this.activity = activity;
        this.request = request;
    }

    public void onSuccess(final BaseTask task, final Object result)
    {
        NewVersion model = (NewVersion) request.getBean();
        // A null body or null data shows nothing at all, and so does a failure.
        if (model != null && model.data != null)
        {
            // Only a strictly greater number opens the upgrade dialog with the download address
            // and tips. An equal or lower number shows the toast.
            if (model.data.version > PackageUtil.getVersionCode(activity))
            {
                activity.showUpgradeDialog(model.data.downloadurl, model.data.tips);
            }
            else
            {
                ToastUtil.makeText(activity, "当前已是最新版本").show();
            }
        }
    }

    public void onFailure(final BaseTask task, final Object result)
    {
    }
}
