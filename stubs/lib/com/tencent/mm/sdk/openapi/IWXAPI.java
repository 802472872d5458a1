// Stand-in for the WeChat sign-in SDK, written from this app's calls; it lets the app's code run
// and contacts no real service.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {
    /**
     * Only two of the WeChat SDK's IWXAPI methods are here.
     */
    boolean isWXAppInstalled();

    /**
     * Sends the request; the answer comes back later as a broadcast. Returns whether it was sent.
     */
    boolean sendReq(SendAuth.Req req);
}
