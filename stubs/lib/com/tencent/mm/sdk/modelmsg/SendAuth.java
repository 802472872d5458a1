// Stand-in for the WeChat sign-in SDK, written from this app's calls; it lets the app's code run
// and contacts no real service.
package com.tencent.mm.sdk.modelmsg;

/**
 * WeChat sign-in messages.
 */
public final class SendAuth {
    private SendAuth() {
    }

    /**
     * A sign-in request: the scope asked for and a state the answer must carry back.
     */
    public static class Req {
        /**
         * No transaction field or argument check, unlike the WeChat SDK's Req.
         */
        public String scope;
        public String state;
    }
}
