/*
 * Builds the viewer's pages, one for each entry in the activity's imageUrls. Each page is an image
 * view that loads its url and closes the viewer when tapped. Pages are keyed by their own root
 * view, which instantiateItem returns and destroyItem removes.
 */
package cn.ralravex.applestore.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.buding.common.image.ImageLoadConfig;
import cn.buding.common.widget.AsyncImageView;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.helper.FileSizeFormatter;

class ImagePagerAdapter extends PagerAdapter 
{
	final AppDetailImageActivity activity;
	private ImageLoadConfig imageLoadConfig = new ImageLoadConfig();
	
	public ImagePagerAdapter(AppDetailImageActivity activity)
	{
		super();
		this.activity = activity;
		this.imageLoadConfig.maxPixels = 409920;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = View.inflate(activity, R.layout.wall_asyncimage_view, null);
		AsyncImageView asyncImageView = (AsyncImageView)view.findViewById(R.id.image);
		String url = (String)activity.imageUrls.get(position);
		// A blank url still gets a page with no image loaded, so page positions stay aligned with
		// imageUrls.
		if(!FileSizeFormatter.isBlank(url))
			asyncImageView.setImageUrlAndLoad(url);
		asyncImageView.setOnClickListener(new FinishClickListener(this));
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		if(object instanceof View)
			container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getCount()
	{
		return activity.imageUrls.size();
	}

}
