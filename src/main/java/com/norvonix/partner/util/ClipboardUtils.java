package com.norvonix.partner.util;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;

public class ClipboardUtils {
    public static void copyText(Activity activity, String content) {
        copyTextWithToast(activity, content, "");
    }

    public static void copyTextWithToast(Activity activity, String content, String toast) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assert clipboardManager != null;
        clipboardManager.setText(content);
        if (!TextUtils.isEmpty(toast)) {
            ToastUtil.getInstance().show(activity, toast);
        }
    }
}
