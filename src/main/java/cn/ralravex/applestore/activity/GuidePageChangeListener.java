/*
 * Keeps GuideActivity's page indicator in step with the pager, moving it to the selected page and
 * hiding it only while page index 2 is showing.
 */
package cn.ralravex.applestore.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
  final GuideActivity activity;

  GuidePageChangeListener(GuideActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageSelected(int position) {
    if(position == 2) {
      activity.pageIndicator.setVisibility(View.GONE);
    }else {
      activity.pageIndicator.setVisibility(View.VISIBLE);
    }
    // The page is set even while the indicator is hidden, so it is already current when it shows
    // again.
    activity.pageIndicator.setCurrentPage(position);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}
