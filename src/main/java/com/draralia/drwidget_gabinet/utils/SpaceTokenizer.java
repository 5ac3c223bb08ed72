/*
 * Splits text into whitespace-separated tokens for a MultiAutoCompleteTextView, so suggestions
 * apply to the word around the cursor and a chosen word is followed by a space.
 */
package com.draralia.drwidget_gabinet.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    /**
     * Walks left from the cursor to the previous whitespace, then skips whitespace forward without
     * passing the cursor; in "ab cd" with cursor 5 it returns 3.
     */
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))) {
            i--;
        }
        while (i < cursor && Character.isWhitespace(text.charAt(i))) {
            i++;
        }

        return i;
    }

    /**
     * Returns the index of the first whitespace at or after the cursor, or the text length when
     * there is none; in "ab cd" with cursor 1 it returns 2.
     */
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (Character.isWhitespace(text.charAt(i))) {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        while (i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
            i--;
        }
        if (i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
            return text;
        } else {
            // Spanned input is rebuilt with a trailing space and its spans copied from offset 0,
            // so any styling on the chosen text is kept.
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);

                return sp;
            } else {
                return text + " ";
            }
        }
    }
}
