// Stand-in for the WeChat sign-in SDK, written from this app's calls; it lets the app's code run
// and contacts no real service.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Makes IWXAPI handles. A handle answers a sign-in request at once, the way WeChat and the app's
 * callback screen would: it broadcasts ACTION_GET_WEIXIN_AUTH to the app with the request's state,
 * a new code and the error code (0 ok, -2 cancelled, other values failed).
 */
public final class WXAPIFactory {
    public static final String ACTION_GET_WEIXIN_AUTH = "cn.ralravex.applestore.ACTION_GET_WEIXIN_AUTH";

    private static int nextErrCode = 0;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context) {
        return new StandInApi(context.getApplicationContext());
    }

    /**
     * Sets the error code of the next answer only; later answers are 0 again.
     */
    public static synchronized void setNextErrCode(int errCode) {
        nextErrCode = errCode;
    }

    private static synchronized int takeNextErrCode() {
        int errCode = nextErrCode;
        nextErrCode = 0;
        return errCode;
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true here; the WeChat SDK checks whether WeChat is installed.
            return true;
        }

        @Override
        public boolean sendReq(SendAuth.Req req) {
            if (req == null) {
                return false;
            }
            int errCode = takeNextErrCode();
            Intent intent = new Intent(ACTION_GET_WEIXIN_AUTH);
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_WEIXIN_AUTH_STATE", req.state);
            intent.putExtra("EXTRA_WEIXIN_AUTH_ERR_CODE", errCode);
            if (errCode == 0) {
                intent.putExtra("EXTRA_WEIXIN_AUTH_CODE", Long.toHexString(new SecureRandom().nextLong()));
            }
            context.sendBroadcast(intent);
            return true;
        }
    }
}
