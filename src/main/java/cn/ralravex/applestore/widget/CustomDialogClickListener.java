/*
 * Callback the hosting activity implements to learn, by view id, which dialog button or area was
 * clicked.
 */
package cn.ralravex.applestore.widget;

public interface CustomDialogClickListener
{
    public void onButtonClick(int buttonId);
}
