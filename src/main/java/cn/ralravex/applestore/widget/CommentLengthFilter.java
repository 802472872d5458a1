package cn.ralravex.applestore.widget;

import android.text.InputFilter;
import android.text.Spanned;

import cn.ralravex.applestore.helper.FileSizeFormatter;

// Limits the comment to 140 characters and rejects blank input on blank lines
class CommentLengthFilter implements InputFilter {
    /**
     * The dialog is used for its line-break test.
     */
    final CommentDialog dialog;

    CommentLengthFilter(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence out = null;
        // An empty dest goes through the same length and blank checks as any other.
        if (dest == null) {

        } else if (dest.length() > 140) {
            out = "";
        } else {
            if (source != null && FileSizeFormatter.isNotEmpty(source.toString()) && source.length() + dest.length() > 140) {
                // With 130 characters kept and a 20-character paste, only the first 10 are let in.
                int leftCount = 140 - dest.length();
                if (leftCount < source.length()) {
                    out = source.subSequence(0, leftCount);
                } else {
                    out = "";
                }
            } else {
                if (FileSizeFormatter.isBlank(dest.toString()) && dialog.endsWithNewline(source)) {
                    out = "";
                } else if (dest.length() > 0 && dest.charAt(dest.length() - 1) == '\n' && dialog.endsWithNewline(source)) {
                    out = "";
                } else {
                    // This checks the text after the last line break for blanks only.
                    int index = dest.toString().lastIndexOf("\n");
                    if (index >= 0 && FileSizeFormatter.isBlank(dest.subSequence(index, dest.length()).toString()) && dialog.endsWithNewline(source)) {
                        out = "";
                    }
                }
            }
        }
        return out;
    }
}
