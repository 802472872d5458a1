/*
 * Pager adapter over GuideActivity's prebuilt pages array: each page view is added to the
 * container when instantiated, removed when destroyed, and itself serves as the key that
 * isViewFromObject matches.
 */
package cn.ralravex.applestore.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class GuidePagerAdapter extends PagerAdapter {
  final GuideActivity activity;

  GuidePagerAdapter(GuideActivity activity) {
    this.activity = activity;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    int pos = position;
    // Negative positions fall back to the first page.
    if(pos < 0 || pos > activity.pages.length) {
      pos = 0;
    }
    container.addView(activity.pages[pos]);
    return activity.pages[pos];
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public int getCount() {
    return activity.pages.length;
  }
}
