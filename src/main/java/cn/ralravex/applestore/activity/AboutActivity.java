/*
 * Shows the about screen: a green page titled 关于, with a back icon and the app's version name read
 * at runtime.
 */
package cn.ralravex.applestore.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.buding.common.util.VersionUtils;
import cn.ralravex.applestore.R;

public class AboutActivity extends BaseFrameActivity{

    private TextView versionText;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only after super.onCreate returns, so the base activity's own setup runs first.
        initBaseLayout();
    }

    private void initBaseLayout() {
        setTitle("关于");
        addLeftIcon(R.id.back,R.drawable.ic_back_white).setOnClickListener(this);
        setBackgroundColorAll(getResources().getColor(R.color.theme_color_green));
        versionText = (TextView) findViewById(R.id.tv_version);
        String version = VersionUtils.getVersionName(this);
        // A version name of 1.2 is shown as "V 1.2".
        versionText.setText("V " + version);
    }
}
