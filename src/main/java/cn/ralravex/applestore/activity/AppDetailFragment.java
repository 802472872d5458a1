/*
 * Shows an app's description and screenshot strip inside the detail screen, and loads the data for
 * them. onAttach requires the host activity to be an AppDetailListener. onInitViews reads the
 * classify info from the arguments, finds the views and calls loadData, which runs an
 * AppDetailTask with an AppDetailLoadCallback. On success the callback stores appDetail and calls
 * refreshContent to rebuild imageUrls and the thumbnails, then hands the detail to the listener.
 * Tapping a thumbnail opens the full-screen viewer over imageUrls, and tapping the open row
 * switches the description between clipped and full length.
 */
package cn.ralravex.applestore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.buding.common.util.DisplayUtil;
import cn.buding.common.widget.AsyncImageView;
import cn.buding.common.net.NetworkUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.config.AppSettings;
import cn.ralravex.applestore.task.AppDetailTask;
import cn.ralravex.applestore.helper.FileSizeFormatter;
import cn.ralravex.applestore.model.AppDetail;
import cn.ralravex.applestore.model.AppDetail.AppDetailModel;
import cn.ralravex.applestore.model.AppDetail.Image;
import cn.ralravex.applestore.model.ClassifyAppInfo;

import java.util.ArrayList;

public class AppDetailFragment extends BaseFragment
{
	/**
	 * Set by AppDetailLoadCallback and null until the task succeeds; both readers here check it
	 * and its data for null first.
	 */
	AppDetail appDetail;
	private View openLayout;
	private TextView openText;
	private TextView descriptionText;
	private ImageView expandIcon;
	/**
	 * Holds the valid screenshot urls in screenshot order; ImageClickListener passes this same
	 * list to the viewer.
	 */
	ArrayList imageUrls = new ArrayList();
	private ViewGroup imageContainer;
	
	private ClassifyAppInfo classifyInfo;
	/**
	 * False means the description is clipped to three lines; toggleDescription flips it only after
	 * updating the views.
	 */
	private boolean expanded = false;
	
	AppDetailListener listener;
	
	/**
	 * Updates the arrow, label and line limit from the current flag, then flips the flag. From the
	 * starting state, a first tap lifts the limit to Integer.MAX_VALUE and shows the up arrow, and
	 * a second tap goes back to three lines. The text is set again only once detail data has
	 * loaded.
	 */
	private void toggleDescription()
	{
		if(this.expanded) {
			this.expandIcon.setImageResource(R.drawable.ic_arrow_down);
			this.openText.setText("展开");
			this.descriptionText.setMaxLines(3);
		} else {
			this.expandIcon.setImageResource(R.drawable.ic_arrow_up);
			this.openText.setText("隐藏");
			this.descriptionText.setMaxLines(Integer.MAX_VALUE);
		}
		
		this.expanded = !this.expanded;
		if(this.appDetail!=null&&this.appDetail.data!=null)	
			this.descriptionText.setText(this.appDetail.data.getApp_description());
	}
	
	/**
	 * Rebuilds the thumbnail strip; a null or empty array returns early and leaves any earlier
	 * thumbnails in place.
	 */
	private void showImages(Image[] images)
	{
		if(images==null||images.length==0)	
		return;	
		View imageView;
		AsyncImageView iconView;
		FrameLayout.LayoutParams layoutParams;
		boolean download_over_2g;
		boolean on_wifi;
		this.imageContainer.removeAllViews();
		for(int i = 0; i < images.length; i ++) {
			// Null entries are skipped, as refreshContent skips them for imageUrls.
			if(images[i] == null)
				continue;
			imageView = View.inflate(getActivity(), R.layout.simple_asyncimage_view, null);
			iconView = (AsyncImageView)imageView.findViewById(R.id.image);
			// Each thumbnail is half the screen wide with a 10dp left margin; on a 1080-pixel
			// screen at density 2.0 that gives 540 pixels of width and a 20-pixel margin.
			layoutParams = new FrameLayout.LayoutParams( DisplayUtil.getScreenWidth(this.context) / 2, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.leftMargin = (int)(10.0F * DisplayUtil.getDensity(this.context));
			iconView.setLayoutParams(layoutParams);
			// The download setting and wifi state are read again for each image; when neither
			// allows loading, the url goes to setImageUrlAndLoadOnlyWifi instead of loadImage.
			download_over_2g = AppSettings.getInstance(getActivity()).isDownloadOver2g();
			on_wifi = NetworkUtil.isWifi(getActivity());	
			if(download_over_2g||on_wifi)
				iconView.loadImage(images[i].url);
			else
				iconView.setImageUrlAndLoadOnlyWifi(images[i].url);	
			// The viewer opens at this url's place in imageUrls, which leaves out invalid urls.
			iconView.setOnClickListener(new ImageClickListener(this, this.imageUrls.indexOf(images[i].url)));
			this.imageContainer.addView(imageView);
		}
	}
	
	/**
	 * Does nothing until detail data exists.
	 */
	protected void refreshContent()
	{
		AppDetailModel detail;
		if(appDetail!=null&&appDetail.data!=null)		
		{
			// imageUrls is rebuilt before showImages runs, because the click listeners created
			// there look up each url's index in this list.
			this.imageUrls.clear();
			for(int i = 0; this.appDetail.data.app_sceenshot != null && i < this.appDetail.data.app_sceenshot.length; i = i + 1)	
			if((this.appDetail.data.app_sceenshot[i] != null) && FileSizeFormatter.isValidUrl(this.appDetail.data.app_sceenshot[i].url))		
				this.imageUrls.add(this.appDetail.data.app_sceenshot[i].url);	
			
			detail = this.appDetail.data;
			this.descriptionText.setText(detail.getApp_description());
			this.showImages(detail.getApp_sceenshot());
		}
	}
	
	@Override
	public boolean isTitleVisible()
	{
		return false;
	}
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.fragment_app_detail;
	}

	@Override
	protected void onInitViews()
	{
		super.onInitViews();
		
		// The classify info is optional; without it loadData starts no request.
		Bundle bundle = getArguments();
		Object object;
		if(bundle != null && bundle.containsKey("key_classify_info")) {
			object = bundle.get("key_classify_info");
			if(object instanceof ClassifyAppInfo)	
				this.classifyInfo = (ClassifyAppInfo)object;	
		}
		this.openLayout = this.findView(R.id.ll_open);
		this.openText = (TextView)this.findView(R.id.tv_open);
		this.expandIcon = (ImageView)this.findView(R.id.iv_open);
		this.descriptionText = (TextView)this.findView(R.id.tv_description);
		this.openLayout.setOnClickListener(this);
		this.imageContainer = (ViewGroup)this.findView(R.id.ll_img_container);
		this.loadData();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// A host that is not an AppDetailListener fails here at attach time, rather than later
		// when the load callback calls listener.
		if(activity instanceof AppDetailListener)
			this.listener = (AppDetailListener)activity;
		else	
			throw new RuntimeException("activity must implements interface AppDetailListener");
	}
	
	@Override
	protected void loadData()
	{
		// Needs both classify info and an attached activity; the task carries the detail request
		// and the createCheckFavApp request, both built from the same app id.
		if(this.classifyInfo != null && this.getActivity() != null) {
			AppDetailTask task = new AppDetailTask(this.getActivity(), ApiRequests.createAppDetail(this.classifyInfo.getApp_id()),
					ApiRequests.createCheckFavApp(this.classifyInfo.app_id));
			task.setCallback(new AppDetailLoadCallback(this, task));
			task.execute(new Void[0]);	
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// Only the open row is handled here; any other id, such as back, goes to
		// BaseFragment.onClick.
		switch(view.getId()) {
			case R.id.ll_open:
				toggleDescription();
			return ;
			default:
				super.onClick(view);
			return ;	
		}	
	}

}
