/*
 * Shows a swipeable set of images from a string-list intent extra, opening at a requested page,
 * with a circle indicator sized to the list.
 */
package cn.ralravex.applestore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.widget.CirclePageIndicator;

import java.util.ArrayList;

public class AppDetailImageActivity extends BaseActivity {
    private ViewPager viewPager;
    ArrayList imageUrls;
    CirclePageIndicator indicator;
    private ImagePagerAdapter adapter;
    private int position;

    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            imageUrls = intent.getStringArrayListExtra("extra_image_list");
        }
        // A missing intent or a missing or empty list closes the screen at once.
        if (intent == null || imageUrls == null || imageUrls.isEmpty()) {
            finish();
            return;
        } else {
            // Defaults to the first image when the position extra is absent.
            position = intent.getIntExtra("extra_image_position", 0);
            adapter = new ImagePagerAdapter(this);
            viewPager = (ViewPager) findViewById(R.id.pager);
            indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            indicator.setPageCount(imageUrls.size());
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ImagePageChangeListener(this));
            // An index past the end is ignored, and the pager stays on the first page.
            if (position < imageUrls.size()) {
                viewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_app_detail_image;
    }
}
