/*
 * An Activity shown as a dialog for logging in through WeixinAuth. onCreate removes the title,
 * makes the window full width, content high and centred, and wires both buttons. Login passes a
 * WeiXinLoginCallback bound to this activity to WeixinAuth, and close finishes with an exit
 * animation. WeixinAuth is registered in onCreate and unregistered in onDestroy, so its
 * registration lasts as long as the activity.
 */
package cn.ralravex.applestore.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.helper.WeixinAuth;

public class WeiXinLoginDialog extends Activity implements View.OnClickListener {
    Context context;
    Handler handler;
    private WeixinAuth loginHelper;
    private View closeButton;
    private View loginButton;

    private void startWeiXinLogin(){
        loginHelper.login(new WeiXinLoginCallback(this));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_login:
                startWeiXinLogin();
                break;
            case R.id.iv_close:
                finish();
                // Called after finish so that the dialog_exit animation replaces the default exit
                // transition, with no enter animation.
                overridePendingTransition(0, R.anim.dialog_exit);
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any exception while adjusting the window is ignored, and the default window size is
        // kept.
        try {
            Window window = this.getWindow();
            View layout = window.getDecorView();
            layout.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        } catch (Exception e) {
        }

        setContentView(R.layout.dialog_weixin_login);

        handler = new Handler();
        loginHelper = new WeixinAuth(this);
        loginHelper.register();

        context = this;


        closeButton = findViewById(R.id.iv_close);
        loginButton = findViewById(R.id.iv_login);
        closeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // setFinishOnTouchOutside exists from API 11; false keeps the dialog open on outside taps,
        // leaving the close button or back to dismiss it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginHelper.unregister();
    }
}
