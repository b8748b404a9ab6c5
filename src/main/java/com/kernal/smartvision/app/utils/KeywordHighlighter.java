/*
 * Colors the first occurrence of a keyword within a text. highlight builds the colored span and
 * returns this for chaining. It returns null when text or keyword is empty or the keyword is
 * absent. getSpannable then hands back the styled text, or null if highlight never succeeded.
 */
package com.kernal.smartvision.app.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class KeywordHighlighter{

    private Context context;
    private String text;
    private String keyword;
    private int start = 0;
    private int end = 0;
    private SpannableStringBuilder spannable;
	private int color;
    public KeywordHighlighter(Context context, String text, String keyword, int color) {
        this.context = context;
        this.text = text;
        this.keyword = keyword;
        this.color = color;
    }

    public KeywordHighlighter highlight() {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return null;
        }
        if (text.contains(keyword)) {
            start = text.indexOf(keyword);
            end = start + keyword.length();
            spannable = new SpannableStringBuilder(text);
            // The color field starts as a resource id and is replaced here by the resolved color
            // value.
            color = context.getResources().getColor(color);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            // Only the first match is colored; for text "abcd" and keyword "bc", start is 1 and
            // end is 3. The exclusive flags keep text inserted at either edge uncolored.
            spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            return null;
        }
        return this;
    }

    public SpannableStringBuilder getSpannable() {
        return spannable != null ? spannable : null;
    }
}
