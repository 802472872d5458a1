/*
 * Three-page first-run walkthrough in a ViewPager. initPages inflates the pages, attaches the
 * pager adapter and registers GuidePageChangeListener for page changes. The start button on the
 * last page opens MainActivity, stores the per-version "been used" flag and finishes this screen.
 */
package cn.ralravex.applestore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import cn.buding.common.util.PackageUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.widget.CirclePageIndicator;

public class GuideActivity extends BaseActivity {

    /**
     * Starts empty and is replaced in initPages by the three inflated pages before the adapter is
     * attached to the pager.
     */
    View[] pages = new View[0];
    private PagerAdapter pagerAdapter = new GuidePagerAdapter(this);
    CirclePageIndicator pageIndicator;
    private View startButton;
    private ViewPager viewPager;
    private Context context;
    private LayoutInflater inflater;

    private void initPages() {
        context = this;
        inflater = LayoutInflater.from(context);
        // Index order differs from the layout names: index 0 holds view_guide_page2 and index 1
        // holds view_guide_page1.
        pages = new View[3];
        pages[0] = inflater.inflate(R.layout.view_guide_page2, null);
        pages[1] = inflater.inflate(R.layout.view_guide_page1, null);
        pages[2] = inflater.inflate(R.layout.view_guide_page3, null);
        // Only the third page has a start button.
        startButton = pages[2].findViewById(R.id.iv_start);
        viewPager = (ViewPager) findViewById(R.id.pager);
        startButton.setOnClickListener(this);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_guide;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                startActivity(new Intent(this, MainActivity.class));
                // The "been used" flag is stored per version code, the key SplashActivity reads.
                SharedPrefs.putBoolean(context, PackageUtil.getVersionCode(context) + "key_been_used", true);
                // Finishing removes the guide from the back stack, so going back from MainActivity
                // does not return here.
                finish();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPages();
    }
}
