/*
 * Shows the share text in a fixed-width dialog, and when the copy button is tapped it sends that
 * text as plain text to one of two fixed app packages. Callers go through showDialog and pass one
 * of the two public target strings. shareToApp compares the target against them with equals, so
 * any other value makes the copy button do nothing.
 */
package com.norvonix.partner.share;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.ToastUtil;

public class ShareCopyDialog extends Dialog {
    /**
     * Callers pass one of these two as target. Matching is by equals, so an equal string built
     * elsewhere also works.
     */
    public static String wechatTarget = "去微信粘贴";
    public static String qqTarget = "去QQ粘贴";
    private Context context;
    private TextView contentText;
    private TextView copyButton;
    private ImageView closeButton;

    private String shareText;
    private String target;

    /**
     * Catches any exception from building or showing the dialog and only prints its stack trace,
     * so the caller gets neither a dialog nor an error.
     */
    public static void showDialog(Context context, String shareText, String target) {
        try {
            new ShareCopyDialog(context, shareText, target).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Private, so dialogs are only created through showDialog.
     */
    private ShareCopyDialog(@NonNull Context context, String shareText, String target) {
        super(context, R.style.dialog);
        this.context = context;
        this.shareText = shareText;
        this.target = target;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_copy, null);
        setContentView(dialogView);
        // Together with the next line, this makes the close button the only way out, since neither
        // an outside touch nor the back key cancels the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = getWindow();
        assert window != null;
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width is overridden, to 270 dp converted by DisplayUtils.dpToPx; every other
        // window attribute stays as it was.
        params.width = DisplayUtils.dpToPx(context, 270.0F);
        window.setAttributes(params);

        contentText = dialogView.findViewById(R.id.tv_dialog_share_copy_content);
        contentText.setText(shareText);
        closeButton = dialogView.findViewById(R.id.tv_dialog_share_copy_close);
        copyButton = dialogView.findViewById(R.id.tv_dialog_share_copy_copy);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after sending, and only the close button dismisses it.
                ShareCopyDialog.this.shareToApp();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void shareToApp(){
        // target must not be null, since equals is called on it; a target that matches neither
        // constant falls through both branches without any message.
        if(target.equals(wechatTarget)){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.tencent.mm");
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            // setPackage limits the send to that one app; if it is not installed, the user is told so.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.getInstance().show(context, "请安装微信客户端后再进行分享");
            }
        } else if(target.equals(qqTarget)){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.tencent.mobileqq");
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            // Works like the branch above; only the package name and the toast text differ.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.getInstance().show(context, "请安装QQ客户端后再进行分享");
            }
        }
    }
}
