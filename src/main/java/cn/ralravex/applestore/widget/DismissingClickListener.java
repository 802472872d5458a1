/*
 * Wraps a caller's button listener so that a click first starts the dialog's exit animation and
 * then runs that listener with the same view.
 */
package cn.ralravex.applestore.widget;

import android.view.View;

class DismissingClickListener implements View.OnClickListener
{
    final CustomDialogFragment dialog;
    final View.OnClickListener listener;

    DismissingClickListener(CustomDialogFragment dialog, View.OnClickListener listener)
    {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        dialog.playExitAnimation();
        listener.onClick(v);
    }
}
