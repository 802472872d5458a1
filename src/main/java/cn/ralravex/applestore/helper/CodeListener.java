/*
 * Receives the authorization code from a Weixin auth broadcast in place of an automatic login.
 */
package cn.ralravex.applestore.helper;

public interface CodeListener {
    public void onCodeReceived(String authCode);
}
