package cn.ralravex.applestore.activity;

import android.graphics.Bitmap;

import cn.buding.common.widget.AsyncImageView;
import cn.buding.common.widget.OnImageLoadedListener;

class AppDetailBitmapListener implements OnImageLoadedListener
{
	final AppDetailActivity activity;
	
	AppDetailBitmapListener(AppDetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onImageLoaded(String url, Bitmap bitmap)
	{
		// Only reacts once the icon view reports it has loaded and a bitmap arrived, so a failed
		// or pending load leaves the header untouched.
		if(this.activity.appIconView.getLoadingState()==AsyncImageView.STATE_LOADED&&bitmap!=null) {
			this.activity.headerContainer.setBackgroundColor(this.activity.getDominantColor(bitmap));
			this.activity.themeColor = this.activity.getDominantColor(bitmap);
			this.activity.setBackgroundColorAll(this.activity.themeColor);
			this.activity.updateTabColors();
			
		}
		
	}

}
