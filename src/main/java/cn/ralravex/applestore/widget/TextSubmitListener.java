/*
 * Single-method callback that receives submitted text.
 */
package cn.ralravex.applestore.widget;

public interface TextSubmitListener
{
    public void onTextSubmit(String text);
}
