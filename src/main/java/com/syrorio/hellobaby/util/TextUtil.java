package com.syrorio.hellobaby.util;

import android.text.TextUtils;
import android.widget.TextView;

public class TextUtil {

    public static CharSequence ellipsize(TextView v, String text, int lines) {
        int paddingLeft = v.getPaddingLeft();
        int paddingRight = v.getPaddingRight();
        int b = (int) v.getPaint().getTextSize() * 3;
        int width = (v.getWidth() - paddingLeft - paddingRight) * lines - b;
        CharSequence eString = TextUtils.ellipsize(text,
                v.getPaint(),
                width,
                TextUtils.TruncateAt.END);
        return eString;
    }

    public static CharSequence ellipsize(TextView v, String text, int lines, int width) {
        int b = (int) v.getPaint().getTextSize() * 3;
        int newWidth = width * lines - b;
        CharSequence eString = TextUtils.ellipsize(text,
                v.getPaint(),
                newWidth,
                TextUtils.TruncateAt.END);
        return eString;
    }
}
