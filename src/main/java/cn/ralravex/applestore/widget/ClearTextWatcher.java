/*
 * A text watcher bound to one EditextWithClear; only afterTextChanged acts, and the other two
 * callbacks do nothing.
 */
package cn.ralravex.applestore.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear icon of an EditextWithClear only while it holds text.
 */
class ClearTextWatcher implements TextWatcher {

    final EditextWithClear editText;

    ClearTextWatcher(EditextWithClear editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Setting the flag alone changes nothing on screen; invalidate() asks for a redraw, so the
        // icon appears after the first character is typed and vanishes when the last is deleted.
        editText.showClear = s.length() > 0;
        editText.invalidate();
    }
}
