/*
 * Receives the Weixin auth broadcast and turns its error code, state and code extras into
 * AuthListener calls or a login.
 */
package cn.ralravex.applestore.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WeixinAuthReceiver extends BroadcastReceiver {

    final WeixinAuth owner;

    WeixinAuthReceiver(WeixinAuth owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        if ("cn.ralravex.applestore.ACTION_GET_WEIXIN_AUTH".equals(intent.getAction())) {
            String state = intent.getStringExtra("EXTRA_WEIXIN_AUTH_STATE");
            String authCode = intent.getStringExtra("EXTRA_WEIXIN_AUTH_CODE");
            // A missing error code defaults to -1 and is handled as a failure.
            int errCode = intent.getIntExtra("EXTRA_WEIXIN_AUTH_ERR_CODE", -1);
            // 0: authorized, -2: cancelled by the user
            if (errCode == 0) {
                // A state that differs from the one sent, or a missing code, fails the auth rather
                // than trusting the result.
                if (owner.expectedState == null || !owner.expectedState.equals(state) || authCode == null) {
                    if (owner.authListener != null) owner.authListener.onAuthFailed();
                    return;
                } else {
                    // A CodeListener, if set, takes the code in place of an automatic login; with
                    // neither listener set, the code is dropped.
                    if (owner.codeListener != null) {
                        owner.codeListener.onCodeReceived(authCode);
                    } else if (owner.authListener != null) {
                        owner.loginWithCode(authCode);
                    }
                }
            } else if (errCode == -2) {
                if (owner.authListener != null) owner.authListener.onAuthCancelled();
            }  else {
                if (owner.authListener != null) owner.authListener.onAuthFailed();
            }
        }
    }
}
