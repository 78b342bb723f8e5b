package com.norvonix.partner.share2;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.bean.ShareConfig;
import com.norvonix.partner.bean.ShareInfo;
import com.norvonix.partner.browser.ActivityHolder;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.util.AppInstallChecker;
import com.norvonix.partner.util.ClipboardUtils;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.view.LoadingDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享弹框
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    public final static String TYPE_EMPTY = "";
    public static final String TYPE_BLANK = "";
    public static final String TYPE_DETAIL = "detail";
    public static final String TYPE_NONE = "";
    public static final String TYPE_PARTNER = "partner";

    private static ShareInfo cachedShareInfo = null;

    private TextView titleView;
    private TextView subtitleView;
    private TextView dismissView;

    private TextView wxView;
    private TextView wxMomentView;
    private TextView qqView;
    private TextView weiboView;
    private TextView copyLinkView;
    private TextView detailQrView;
    private TextView tuwenQrView;

    private LinearLayout detailQrLayer;
    private LinearLayout tuwenQrLayer;

    private LoadingDialog loadingDialog;

    private ShareParams shareParams;

    public ShareDialog(@NonNull Context context, ShareParams shareParams) {
        super(context, R.style.PopupDialogStyle);
        this.shareParams = shareParams;
        try {
            this.shareParams.url = Uri.decode(this.shareParams.url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        loadShareInfo();
    }

    private void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.dialog_share, null);
        this.setContentView(contentView);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        Window dialogWindow = this.getWindow();
        assert dialogWindow != null;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtils.screenWidth;
        lp.height = DisplayUtils.dpToPx(getContext(), 400.0F);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        // dialog
        loadingDialog = new LoadingDialog(getContext());
        // title
        titleView = findViewById(R.id.share_dialog_title);
        subtitleView = findViewById(R.id.share_dialog_subtitle);
        dismissView = findViewById(R.id.share_dialog_dismiss);
        // buttons
        wxView = findViewById(R.id.share_dialog_wx);
        wxMomentView = findViewById(R.id.share_dialog_wxmoment);
        qqView = findViewById(R.id.share_dialog_qq);
        weiboView = findViewById(R.id.share_dialog_weibo);
        // extra
        copyLinkView = findViewById(R.id.share_dialog_copylink);
        detailQrView = findViewById(R.id.share_dialog_detailqr);
        tuwenQrView = findViewById(R.id.share_dialog_tuwenqr);
        // 监听事件
        wxView.setOnClickListener(this);
        wxMomentView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        copyLinkView.setOnClickListener(this);
        detailQrView.setOnClickListener(this);
        tuwenQrView.setOnClickListener(this);
        dismissView.setOnClickListener(this);
        // layers
        detailQrLayer = findViewById(R.id.share_dialog_detailqr_layer);
        tuwenQrLayer = findViewById(R.id.share_dialog_tuwenqr_layer);
        // 设置初始值
        titleView.setText(shareParams.title);
        // buttons
        if (AppInstallChecker.isInstalled(getContext(), sharePackages[0])) {
            wxView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.share_weichat),
                    null, null);
            wxMomentView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.share_weichat_circle),
                    null, null);
            wxView.setEnabled(true);
            wxMomentView.setEnabled(true);
        }
        if (AppInstallChecker.isInstalled(getContext(), sharePackages[1])) {
            qqView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.share_qq),
                    null, null);
            qqView.setEnabled(true);
        }
        if (AppInstallChecker.isInstalled(getContext(), sharePackages[2])) {
            weiboView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.share_weibo),
                    null, null);
            weiboView.setEnabled(true);
        }
        // 这些类型不支持二维码分享
        if (shareParams.type.equals("web") || shareParams.type.equals("app") || shareParams.type.equals(TYPE_PARTNER)) {
            detailQrLayer.setVisibility(View.INVISIBLE);
            tuwenQrLayer.setVisibility(View.INVISIBLE);
            detailQrView.setEnabled(false);
            tuwenQrView.setEnabled(false);
        }
    }

    private void loadShareInfo() {
        if (cachedShareInfo != null) {
            applyShareInfo();
        } else {
            loadingDialog.show();
            HttpClient.with(getContext()).get().url(ApiUrls.shareInfoUrl)
                    .execute(new ResponseCallback<ShareInfo>() {
                        @Override
                        public void onSuccess(int code, ShareInfo shareInfo) {
                            if (200 == code) {
                                loadingDialog.dismiss();
                                cachedShareInfo = shareInfo;
                                applyShareInfo();
                            } else {
                                loadingDialog.dismiss();
                                ToastUtil.getInstance().show(getContext(), code + "");
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            loadingDialog.dismiss();
                            ToastUtil.getInstance().show(getContext(), msg);
                        }
                    });
        }
    }

    private void applyShareInfo() {
        switch (shareParams.type) {
            case "app":
                shareParams.title = cachedShareInfo.getShare_info_app().getTitle();
                shareParams.content = cachedShareInfo.getShare_info_app().getContent();
                break;
            case TYPE_DETAIL:
                shareParams.title = cachedShareInfo.getShare_info_goods().getTitle();
                shareParams.content = cachedShareInfo.getShare_info_goods().getContent();
                break;
            case TYPE_PARTNER:
                shareParams.title = cachedShareInfo.getShare_info_partner().getTitle();
                shareParams.content = cachedShareInfo.getShare_info_partner().getContent();
                break;
        }
        titleView.setText(shareParams.title);
        subtitleView.setText(shareParams.content);
    }

    @Override
    public void onClick(View v) {
        SHARE_MEDIA platform = SHARE_MEDIA.MORE;
        String platformName = TYPE_EMPTY;
        ShareTarget target = ShareTarget.DEFAULT;
        switch (v.getId()) {
            case R.id.share_dialog_wx:
                platform = SHARE_MEDIA.WEIXIN;
                platformName = "";
                break;
            case R.id.share_dialog_wxmoment:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                platformName = "";
                break;
            case R.id.share_dialog_qq:
                platform = SHARE_MEDIA.QQ;
                platformName = "";
                break;
            case R.id.share_dialog_weibo:
                platform = SHARE_MEDIA.SINA;
                platformName = "";
                break;
            case R.id.share_dialog_copylink:
                target = ShareTarget.COPY_LINK;
                platformName = "";
                break;
            case R.id.share_dialog_detailqr:
                target = ShareTarget.DETAIL_QR;
                platformName = "";
                break;
            case R.id.share_dialog_tuwenqr:
                target = ShareTarget.TUWEN_QR;
                platformName = "";
                break;
            case R.id.share_dialog_dismiss:
                dismiss();
                return;
        }
        final SHARE_MEDIA finalPlatform = platform;
        final ShareTarget finalTarget = target;
        requestShareConfig(platformName, new ShareCallback() {
            @Override
            public void onSuccess() {
                switch (shareParams.type) {
                    case "web":
                        if (finalPlatform != SHARE_MEDIA.MORE) {
                            shareToPlatform(finalPlatform);
                        } else {
                            if (finalTarget == ShareTarget.COPY_LINK) {
                                ClipboardUtils.copyTextWithToast(ActivityHolder.getActivity(getContext()), shareParams.url, "");
                            }
                        }
                        break;
                    case "app":
                    case TYPE_DETAIL:
                    case TYPE_PARTNER:
                        if (finalPlatform != SHARE_MEDIA.MORE) {
                            shareToPlatform(finalPlatform);
                        } else {
                            if (finalTarget == ShareTarget.COPY_LINK) {
                                ClipboardUtils.copyTextWithToast(ActivityHolder.getActivity(getContext()), shareParams.url, "");
                            }
                        }
                        break;
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void shareToPlatform(SHARE_MEDIA platform) {
        UMImage image = TextUtils.isEmpty(shareParams.imageUrl) ? new UMImage(getContext(), R.drawable.ic_launcher) : new UMImage(getContext(), shareParams.imageUrl);
        UMWeb web = new UMWeb(shareParams.url);
        web.setTitle(shareParams.shareTitle);
        web.setDescription(shareParams.description);
        web.setThumb(image);
        new ShareAction(ActivityHolder.getActivity(getContext())).withMedia(web).setPlatform(platform).share();
    }

    private interface ShareCallback {
        void onSuccess();

        void onFailure();
    }

    private void requestShareConfig(String platform, final ShareCallback callback) {
        HttpClient.with(getContext()).get().url(ApiUrls.shareConfigUrl)
                .addParam("type", shareParams.type)
                .addParam("platform", platform)
                .tag(this)
                .execute(new ResponseCallback<ShareConfig>() {

                    @Override
                    public void onSuccess(int code, ShareConfig shareConfigBean) {
                        if (200 == code) {
                            try {
                                shareParams.imageUrl = shareConfigBean.getShare().getPic_url();
                                if (!TextUtils.isEmpty(shareConfigBean.getShare().getDesc())) {
                                    shareParams.description = shareConfigBean.getShare().getDesc();
                                }
                                if (!TextUtils.isEmpty(shareConfigBean.getShare().getTitle())) {
                                    shareParams.shareTitle = shareConfigBean.getShare().getTitle();
                                }
                                if (!TextUtils.isEmpty(shareConfigBean.getShare().getShare_url()) && shareConfigBean.getShare().getShare_url().startsWith("http")) {
                                    shareParams.url = shareConfigBean.getShare().getShare_url();
                                }
                                callback.onSuccess();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onFailure();
                        ToastUtil.getInstance().show(getContext(), "");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure();
                        ToastUtil.getInstance().show(getContext(), "" + msg);
                    }
                });
    }

    private enum ShareTarget {
        DEFAULT, COPY_LINK, DETAIL_QR, TUWEN_QR
    }

    private String[] sharePackages = {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"};

    public static class ShareParams {
        public String title = "";
        public String type;
        public String content;
        public String url = "";
        public String shareTitle = "";
        public String imageUrl = "";
        public String description = "";
    }

    public static void showDialog(Context context, ShareParams shareParams) {
        ShareDialog dialog = new ShareDialog(context, shareParams);
        dialog.show();
    }
}
