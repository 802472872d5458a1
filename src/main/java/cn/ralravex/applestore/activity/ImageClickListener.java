/*
 * Opens the full-screen image viewer from a thumbnail. It records an analytics event, then passes
 * the start position fixed at creation and the fragment's whole imageUrls list as extras.
 */
package cn.ralravex.applestore.activity;

import android.content.Intent;
import android.view.View;

import cn.ralravex.applestore.helper.UmengAnalytics;

class ImageClickListener implements View.OnClickListener
{
	final AppDetailFragment fragment;
	final int position;
	
	ImageClickListener(AppDetailFragment fragment, int position)
	{
		this.fragment = fragment;
		this.position = position;
	}
	
	@Override
	public void onClick(View view)
	{
		UmengAnalytics.trackEvent(this.fragment.getActivity(), "DETAIL_PAGE");
		Intent intent = new Intent();
		intent.setClass(this.fragment.getActivity(), AppDetailImageActivity.class);
		intent.putExtra("extra_image_position", this.position);
		intent.putStringArrayListExtra("extra_image_list", this.fragment.imageUrls);
		this.fragment.startActivity(intent);
	}

}
