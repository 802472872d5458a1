/*
 * Default click handler for the dialog: it starts the exit animation, then passes the clicked
 * view's id to the host activity.
 */
package cn.ralravex.applestore.widget;

import android.view.View;

class DialogDismissClickListener implements View.OnClickListener
{
    final CustomDialogFragment dialog;

    DialogDismissClickListener(CustomDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.playExitAnimation();
        dialog.clickListener.onButtonClick(v.getId());
    }
}
