/*
 * Modal update prompt with a message and three buttons. Button texts can be changed through
 * chained setters, which must run before the dialog is shown because initViews reads them once in
 * onCreate. A click reports index 0, 1 or 2 to the OnDialogButtonListener. Only the first button
 * also dismisses the dialog, so the listener must close it for the other two. Touches outside the
 * dialog do not cancel it.
 */
package com.norvonix.partner.activity.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvonix.partner.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private String message;
    private TextView contentView;
    private TextView updateButton;
    private TextView waitButton;
    private TextView cancelButton;
    private String updateButtonText;
    private String waitButtonText;
    private String cancelButtonText;
    private OnDialogButtonListener listener;

    /**
     * Uses the R.style.dialog theme; the message is stored and applied in initViews.
     */
    public UpdateDialog(Context context, String message) {
        super(context, R.style.dialog);
        this.message = message;
    }

    /**
     * Returns this so the setters can be chained; a null or empty text keeps the layout's default.
     */
    public UpdateDialog setUpdateText(String updateButtonText) {
        this.updateButtonText = updateButtonText;
        return this;
    }

    public UpdateDialog setWaitText(String waitButtonText) {
        this.waitButtonText = waitButtonText;
        return this;
    }

    public UpdateDialog setCancelText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updata);
        // The dialog can only be closed by a button or by code, not by tapping outside it.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {

        contentView = (TextView) findViewById(R.id.content);
        updateButton = (TextView) findViewById(R.id.updata_TextView);
        waitButton = (TextView) findViewById(R.id.Wait_TextView);
        cancelButton = (TextView) findViewById(R.id.No_TextView);

        updateButton.setOnClickListener(this);
        waitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        contentView.setText(message);
        if (!TextUtils.isEmpty(updateButtonText)) {
            updateButton.setText(updateButtonText);
        }
        if (!TextUtils.isEmpty(waitButtonText)) {
            waitButton.setText(waitButtonText);
        }
        if (!TextUtils.isEmpty(cancelButtonText)) {
            cancelButton.setText(cancelButtonText);
        }
    }

    /**
     * Works only after onCreate has run, since contentView is assigned in initViews.
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    public String getContent() {
        return contentView.getText().toString();
    }

    public OnDialogButtonListener getListener() {
        return listener;
    }

    public void setListener(OnDialogButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The update button reports 0 and dismisses; the wait button reports 1 and the cancel
        // button reports 2, and neither of them dismisses.
        if (v == updateButton) {
            if (listener != null) {
                listener.onButtonClick(this, 0);
            }
            dismiss();
        } else if (v == waitButton) {
            if (listener != null) {
                listener.onButtonClick(this, 1);
            }

        } else if (v == cancelButton) {
            if (listener != null) {
                listener.onButtonClick(this, 2);
            }
        }
    }

    public interface OnDialogButtonListener {
        /**
         * @param index 点击的按钮 0.OK  1.button2  2.button3
         */
        void onButtonClick(Dialog dialog, int index);

    }


}
