package cn.ralravex.applestore.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.ralravex.applestore.R;

/**
 * Shows the splash ad when this version has been used before, and posts itself again every 4000 ms
 * while an ad drawable is available.
 */
class SplashAdRunnable implements Runnable
{
	final SplashActivity	activity;

	SplashAdRunnable(final SplashActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		if (activity.beenUsed)
		{
			Drawable drawable = activity.advertManager.getAdvertDrawable();
			if (drawable != null && activity.adImage != null
					&& activity.advertView != null)
			{
				// Removing any pending copy first ensures only one repeat is ever queued.
				activity.handler.removeCallbacks(this);
				activity.handler.postDelayed(this, 4000L);

				activity.advertView.setVisibility(View.VISIBLE);
				activity.adImage.setImageDrawable(drawable);
				Animation anim = AnimationUtils.loadAnimation(activity,
						R.anim.alpha_to_full_solid);
				activity.advertView.startAnimation(anim);
			}
		}
	}
}
