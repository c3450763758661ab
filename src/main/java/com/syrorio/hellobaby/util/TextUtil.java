/*
 * Truncates text with a trailing ellipsis so it fits a given number of lines in a TextView.
 */
package com.syrorio.hellobaby.util;

import android.text.TextUtils;
import android.widget.TextView;

public class TextUtil {

    public static CharSequence ellipsize(TextView v, String text, int lines) {
        int paddingLeft = v.getPaddingLeft();
        int paddingRight = v.getPaddingRight();
        // Keeps three text-size widths free; the cast applies before the multiply, so size 20.5
        // reserves 60 px.
        int reserved = (int) v.getPaint().getTextSize() * 3;
        // For width 300, padding 10 and 10, 2 lines, size 20: (300 − 20) × 2 − 60 = 500 px; before
        // layout getWidth is 0.
        int width = (v.getWidth() - paddingLeft - paddingRight) * lines - reserved;
        return TextUtils.ellipsize(text,
                v.getPaint(),
                width,
                TextUtils.TruncateAt.END);
    }

    /**
     * Same sum, but the caller gives the line width and padding is not subtracted.
     */
    public static CharSequence ellipsize(TextView v, String text, int lines, int width) {
        int reserved = (int) v.getPaint().getTextSize() * 3;
        int newWidth = width * lines - reserved;
        return TextUtils.ellipsize(text,
                v.getPaint(),
                newWidth,
                TextUtils.TruncateAt.END);
    }
}
