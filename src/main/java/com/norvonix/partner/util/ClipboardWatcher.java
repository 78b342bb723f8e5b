package com.norvonix.partner.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.norvonix.common.util.AppUtils;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.SearchKey;
import com.norvonix.partner.browser.UrlConstants;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.share.ConfirmDialog;

public class ClipboardWatcher {

    ConfirmDialog confirmDialog;
    private Activity activity;
    private Handler handler;
    private String lastClipText = "";
    private boolean clipboardEnabled = false;
    private ClipboardWatcher(Activity activity) {
        this.activity = activity;
        this.handler = new Handler();
    }


    public static volatile ClipboardWatcher instance = null;

    public static ClipboardWatcher create(Activity activity) {
        return new ClipboardWatcher(activity);
    }


    public void checkClipboard() {
        if (BaseApplication.clipboardCheckEnabled && clipboardEnabled) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                    ClipData clip = clipboardManager.getPrimaryClip();
                    ClipDescription description = clip.getDescription();
                    // 由本应用写入的剪贴板内容不做处理
                    boolean copiedByThisApp = false;
                    if (description != null && description.getLabel() != null) {
                        String label = description.getLabel().toString();
                        String appPlatform = AppUtils.getAppPlatform(activity);
                        copiedByThisApp = appPlatform.equals(label);
                    }
                    if (!TextUtils.isEmpty(clip.getItemAt(0).getText())) {
                        final String clipText = clip.getItemAt(0).getText().toString();
                        if (!lastClipText.equals(clipText)) {
                            lastClipText = clipText;
                            if (!TextUtils.isEmpty(clipText) && !copiedByThisApp) {
                                HttpClient.with(activity).post().url("search/v1/search_key")
                                        .addParam("", clipText)
                                        .execute(new ResponseCallback<SearchKey>() {
                                            @Override
                                            public void onSuccess(int code, SearchKey searchKey) {
                                                try {
                                                    final String keyword = searchKey.getResults().getKeyword();
                                                    if (!TextUtils.isEmpty(keyword)) {
                                                        if (confirmDialog == null) {
                                                            confirmDialog = new ConfirmDialog(activity, true);
                                                        }
                                                        confirmDialog.setLeftText("");
                                                        confirmDialog.setRightText("");
                                                        confirmDialog.setTitleText("是否要搜索以下商品?");
                                                        if (keyword.length() <= 60) {
                                                            confirmDialog.setContentText(keyword);
                                                            confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                                                                @Override
                                                                public void onResult(Dialog dialog, boolean isConfirm) {
                                                                    if (isConfirm) {
                                                                        UrlRouter.open(activity, UrlConstants.HOST + "/goods/search?q=" + keyword);
                                                                    }
                                                                    confirmDialog.dismiss();
                                                                }
                                                            });
                                                            handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (activity.isFinishing()) {
                                                                        return;
                                                                    }
                                                                    confirmDialog.show();
                                                                    confirmDialog.setBackgroundRes(R.drawable.bg_gray_dialog);
                                                                    clipboardManager.setText("");
                                                                }
                                                            }, 300);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int code, String msg) {

                                            }
                                        });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPause(Activity activity) {
        this.activity = activity;
        clipboardEnabled = false;
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        clipboardEnabled = true;
    }

    public void onStop(Activity activity) {
        this.activity = activity;
        clipboardEnabled = false;
    }
}
