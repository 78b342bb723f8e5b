/*
 * Puts an image tag in front of a TextView's title by drawing it as an ImageSpan.
 */
package com.norvonix.partner.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

public class TagTextHelper {

    /**
     * Sets the title with the drawable as a tag in front of it, scaled to the text's height;
     * tagRes -1 sets the title alone.
     */
    public static void setTextWithTag(TextView textView, int tagRes, String title) {
        if (tagRes == -1) {
            textView.setText(title);
            return;
        }
        Drawable tag = textView.getResources().getDrawable(tagRes);
        int height = (int) textView.getTextSize();
        // The width keeps the drawable's aspect at the text height: a 60 x 30 drawable with 15 px
        // text becomes 30 x 15. Without an intrinsic height, the tag is square.
        int width = tag.getIntrinsicHeight() > 0 ? tag.getIntrinsicWidth() * height / tag.getIntrinsicHeight() : height;
        tag.setBounds(0, 0, width, height);
        // The image replaces the first of the two spaces on screen, and the second separates it
        // from the title; a null title leaves the tag alone.
        SpannableString text = new SpannableString("  " + (title == null ? "" : title));
        text.setSpan(new ImageSpan(tag, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }
}
