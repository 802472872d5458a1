/*
 * Dismisses the dialog fragment once the slide-out animation it listens to finishes, and ignores
 * start and repeat events; only playExitAnimation attaches it.
 */
package cn.ralravex.applestore.widget;

import android.view.animation.Animation;

class DismissAnimationListener implements Animation.AnimationListener
{
    final CustomDialogFragment dialog;

    DismissAnimationListener(CustomDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        dialog.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
