/*
 * Update prompt with a close control and an install button. The install button opens installUrl
 * through BrowserUtil, or just closes the dialog when the URL is blank. The message is copied into
 * the tips view only in onCreate, so it must be set before the dialog is first shown; installUrl
 * is read on each click.
 */
package cn.ralravex.applestore.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.buding.common.util.BrowserUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.helper.FileSizeFormatter;

public class UpdateDialog extends ProgressDialog implements View.OnClickListener {

    private View closeButton;
    private TextView installButton;
    private TextView tipsView;
    private String installUrl;
    private String message;

    public UpdateDialog(Context context) {
        super(context);
    }

    /**
     * Takes a String, so a call with a String lands here rather than in ProgressDialog's
     * setMessage(CharSequence); a blank message keeps the layout's own tip text.
     */
    public void setMessage(String message){
        this.message = message;
    }

    public void setInstallUrl(String url) {
        this.installUrl = url;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_install:
                if (FileSizeFormatter.isBlank(installUrl)) {
                    dismiss();
                } else {
                    // The dialog stays open after the browser is launched.
                    BrowserUtil.openUrl(getContext(), installUrl);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_update);
        closeButton = findViewById(R.id.iv_close);
        installButton = (TextView) findViewById(R.id.tv_install);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        installButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        if(FileSizeFormatter.isNotBlank(message)){
            tipsView.setText(message);
        }
    }
}
