/*
 * Draws one navigation tab entirely on a Canvas: an icon centred at the top, a label under it, and
 * an optional red-dot badge. setData must run before anything appears, because onDraw returns
 * early while the normal bitmap is null. The selected state, set by NavigatorBar through
 * setSelected, picks the icon and the label colour on every draw. setBadgeVisibility stores the
 * badge state and requests a redraw.
 */
package com.norvonix.partner.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.norvonix.partner.R;
import com.norvonix.partner.util.DisplayUtils;

/**
 * 导航栏TAB
 */
public class TabView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private String label;
    private float iconPadding;
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    /**
     * The badge is hidden at first; only the value VISIBLE makes onDraw paint it.
     */
    private int badgeVisibility = GONE;

    public TabView(Context context) {
        super(context);
    }


    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(String label, int normalIcon, int selectedIcon) {
        final float scale = getResources().getDisplayMetrics().density;
        // The icon sits 5 dp below the top edge, for example 15 px at density 3, and the label
        // text is 10 dp tall.
        this.iconPadding = 5 * scale;
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(scale * 10.0f);
        this.label = label;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the icons keep the pixel size stored in the resource and are not
        // scaled for screen density.
        options.inScaled = false;

        Resources res = getResources();
        this.normalBitmap = BitmapFactory.decodeResource(res, normalIcon, options);
        this.selectedBitmap = BitmapFactory.decodeResource(res, selectedIcon, options);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Exact sizes are kept as given, which is how NavigatorBar measures its tabs; otherwise
        // the size falls back to the padding.
        if (widthMode != MeasureSpec.EXACTLY) {
            int paddingWidth = getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(widthSize, paddingWidth);
            } else {
                widthSize = paddingWidth;
            }
        }

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int paddingHeight = getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(paddingHeight, heightSize);
            } else {
                heightSize = paddingHeight;
            }
        }

        this.setMeasuredDimension(widthSize, heightSize);
    }

    public void setBadgeVisibility(int visibility) {
        this.badgeVisibility = visibility;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();

        // Nothing is drawn before layout gives a size or before setData has decoded the normal
        // icon.
        if (width == 0 || height == 0 || null == normalBitmap) return;

        // The matrix is shared across draws and the badge code adds a scale to it, so it is
        // cleared first.
        matrix.reset();

        Bitmap image = isSelected() ? selectedBitmap : normalBitmap;

        // Centres the icon horizontally, for example (270 − 81) / 2 = 94.5 px for a 270 px tab and
        // an 81 px icon.
        matrix.setTranslate((width - image.getWidth()) / 2.0f, iconPadding);
        canvas.drawBitmap(image, matrix, null);

        if (!TextUtils.isEmpty(label)) {
            textPaint.setColor(isSelected() ? 0xFFD3AD88 : 0xFF9B9B9B);
            // fontMetrics.top is negative (above the baseline), so its absolute value puts the
            // text's top just under the icon. The normal icon's height is used in both states.
            float textPadding = Math.abs(textPaint.getFontMetrics().top);
            float startY = normalBitmap.getHeight() + iconPadding + textPadding;
            canvas.drawText(label, width / 2.0f, startY, textPaint);
        }

        if (badgeVisibility == VISIBLE) {
            // While the badge is visible, the red circle is decoded and resized on every draw.
            Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_red_circle);
            int widths = bitmapOrg.getWidth();
            int heights = bitmapOrg.getHeight();
            int newWidth = DisplayUtils.dpToPx(getContext(), 8);
            int newHeight = DisplayUtils.dpToPx(getContext(), 8);
            float scaleWidth = ((float) newWidth) / widths;
            float scaleHeight = ((float) newHeight) / heights;
            // Scales by the ratio of 8 dp to the decoded circle size, on top of the translation
            // the icon step left in the matrix.
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizeBmp = Bitmap.createBitmap(bitmapOrg, 0, 0, widths,
                    heights, matrix, true);
            // x = (icon width + tab width) / 2 is the icon's right edge, for example (81 + 270) /
            // 2 = 175.5, and the dot sits 10 dp from the top.
            canvas.drawBitmap(resizeBmp, (image.getWidth() + width) / 2.0f + DisplayUtils.dpToPx(getContext(), 0), DisplayUtils.dpToPx(getContext(), 10), textPaint);
        }
    }

}
