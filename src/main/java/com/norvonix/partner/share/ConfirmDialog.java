/*
 * Inflates the confirm layout and wires both buttons to onClick. Setters change the title, text,
 * button words and background.
 */
package com.norvonix.partner.share;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvonix.partner.R;

/**
 * A question with two buttons: left declines, right confirms. A button doesn't close the dialog;
 * it hands the dialog and the choice to the ConfirmListener.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private final View root;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView leftButton;
    private final TextView rightButton;
    /**
     * Null until setListener is called; with no listener, both buttons do nothing and the dialog
     * stays open.
     */
    private ConfirmListener listener;

    public ConfirmDialog(Activity activity, boolean cancelable) {
        super(activity);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // With false, the back key and outside taps don't close the dialog, so only the listener's
        // dismiss does.
        setCancelable(cancelable);
        root = findViewById(R.id.confirm_root);
        titleView = findViewById(R.id.confirm_title);
        contentView = findViewById(R.id.confirm_content);
        leftButton = findViewById(R.id.confirm_left);
        rightButton = findViewById(R.id.confirm_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    /** An empty text keeps the button's own word. */
    public void setLeftText(String text) {
        if (!TextUtils.isEmpty(text)) leftButton.setText(text);
    }

    /** An empty text keeps the button's own word. */
    public void setRightText(String text) {
        if (!TextUtils.isEmpty(text)) rightButton.setText(text);
    }

    public void setBackgroundRes(int resId) {
        root.setBackgroundResource(resId);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // isConfirm is true only for the right button. The listener gets the dialog so it can
            // dismiss it.
            listener.onResult(this, v == rightButton);
        }
    }

    public interface ConfirmListener {
        void onResult(Dialog dialog, boolean isConfirm);
    }
}
