/*
 * Shows a bottom-sheet share panel for one ShareDialogBean, with its title and subtitle filled
 * from a cached or freshly fetched ShareInfo. Each target button calls requestShareConfig with a
 * platform key. The returned config is personalised with the stored nickname, its URL gets invite
 * or item parameters, and doShare then copies the link, opens a detail share activity, or hands a
 * web card to the share SDK. Detail URLs are shortened once per dialog and cached in copiedUrl,
 * and loadTpwd writes deal_tpwd into shareData so later detail URLs carry it. shareConfig and
 * shareData are written by network callbacks, so a share runs only after its config request
 * returns.
 */
package com.norvonix.partner.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvonix.common.util.AppUtils;
import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.R;
import com.norvonix.partner.activity.DetailShareActivity;
import com.norvonix.partner.activity.DetailShareSingleActivity;
import com.norvonix.partner.activity.ShareDetailQRActivity;
import com.norvonix.partner.activity.ShareTuWenQRActivity;
import com.norvonix.partner.bean.CatchBean;
import com.norvonix.partner.bean.ShareConfig;
import com.norvonix.partner.bean.ShareDialogBean;
import com.norvonix.partner.bean.ShareInfo;
import com.norvonix.partner.bean.ShortUrlBean;
import com.norvonix.partner.bean.Tpwd;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.util.AppInstallChecker;
import com.norvonix.partner.util.ClipboardUtils;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.ShareHelper;
import com.norvonix.partner.util.StringUtils;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.util.ViewUtils;
import com.norvonix.partner.view.LoadingDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

public class ShareDialog extends Dialog {
    /**
     * Also mirrored into CatchBean.shareInfo, so a later dialog can show text before its own
     * request answers.
     */
    private ShareInfo shareInfo;
    /**
     * Replaced on each successful config request and read by doShare, the URL builders' callers
     * and shareListener. It stays null until the first config request succeeds.
     */
    private ShareConfig.ShareConfigBean shareConfig;
    /**
     * Shown at the start of each share-info or config request; every success, failure and
     * exception path below dismisses it.
     */
    private LoadingDialog loadingDialog;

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
    private TextView detailQrUnderView;
    private TextView tuwenQrUnderView;

    /**
     * Used for inflation, install checks, toasts, the clipboard and starting the share activities.
     */
    private Activity activity;

    /**
     * Owned by the caller and changed in place: title, content, shareUrl, platform and deal_tpwd
     * are written here, and the whole bean is passed as the "bean" extra to the share activities.
     */
    private ShareDialogBean shareData;
    /**
     * Short URL cache for this dialog instance; empty means no shortening has succeeded yet. Once
     * set, every later detail share from this dialog reuses it, whatever platform is tapped,
     * without another short_url call.
     */
    private String copiedUrl = "";

    /**
     * Only stores the arguments; the views, loadingDialog and clicks are set up in onCreate, which
     * Dialog runs on first show.
     */
    public ShareDialog(@NonNull Activity activity, ShareDialogBean data) {
        super(activity, R.style.share_dialog);
        this.activity = activity;
        this.shareData = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews creates the views and loadingDialog that loadShareInfo,
        // fillContent and bindClicks use. loadTpwd is started last and runs independently of the
        // others.
        super.onCreate(savedInstanceState);
        initViews();
        loadShareInfo();
        bindClicks();
        loadTpwd();
    }

    private void initViews() {
        setContentView(LayoutInflater.from(activity).inflate(R.layout.share_dialog, null));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        assert window != null;
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width and a fixed 410 dp height, anchored to the bottom edge.
        lp.width = DisplayUtils.screenWidth;
        lp.height = DisplayUtils.dpToPx(activity, 410.0F);
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_dialog);

        loadingDialog = new LoadingDialog(getContext());

        titleView = (TextView) findViewById(R.id.share_dialog_title);
        subtitleView = (TextView) findViewById(R.id.share_dialog_subtitle);
        dismissView = (TextView) findViewById(R.id.share_dialog_dismiss);
        wxView = (TextView) findViewById(R.id.share_dialog_wx);
        wxMomentView = (TextView) findViewById(R.id.share_dialog_wxmoment);
        qqView = (TextView) findViewById(R.id.share_dialog_qq);
        weiboView = (TextView) findViewById(R.id.share_dialog_weibo);
        copyLinkView = (TextView) findViewById(R.id.share_dialog_copylink);
        detailQrView = (TextView) findViewById(R.id.share_dialog_detailqr);
        tuwenQrView = (TextView) findViewById(R.id.share_dialog_tuwenqr);
        detailQrUnderView = (TextView) findViewById(R.id.share_dialog_detailqr_under);
        tuwenQrUnderView = (TextView) findViewById(R.id.share_dialog_tuwenqr_under);

        //只有商品详情支持二维码
        if (!shareData.type.equals("detail")) {
            // The two QR buttons and their under-labels are hidden together for any type other
            // than detail. shareData.type must be non-null here because equals is called on it.
            ViewUtils.setViewsVisibility(View.GONE, detailQrView, tuwenQrView, detailQrUnderView, tuwenQrUnderView);
        }
    }

    /**
     * Cached text is drawn at once when present, but the request is still always sent and the
     * loading dialog shown. On code 200 the cache is replaced and the text redrawn; any other code
     * only toasts the number, for example "500", and leaves the shown text as it was.
     */
    private void loadShareInfo() {
        if (CatchBean.shareInfo != null) {
            //赋值显示分享数据
            shareInfo = CatchBean.shareInfo;
            fillContent();
        }
        loadingDialog.show();
        HttpClient.with(activity)
                .get()
                .url("https://api.shop.example/api/operation/v1/share_info")
                .execute(new ResponseCallback<ShareInfo>() {
                    @Override
                    public void onSuccess(int code, ShareInfo data) {
                        if (200 == code) {
                            shareInfo = data;
                            CatchBean.shareInfo = shareInfo;

                            //赋值显示分享数据
                            fillContent();

                            loadingDialog.dismiss();
                        } else {
                            loadingDialog.dismiss();
                            ToastUtil.getInstance().show(activity, code + "");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        loadingDialog.dismiss();
                        ToastUtil.getInstance().show(activity, msg);
                    }
                });
    }

    /**
     * Picks the text block by shareData.type, and any unknown type falls back to the partner
     * block. This requires shareInfo to be non-null and to hold the chosen sub-object.
     */
    private void fillContent() {
        switch (shareData.type) {
            case "app":
                titleView.setText(shareInfo.getShare_info_app().getTitle());
                subtitleView.setText(shareInfo.getShare_info_app().getContent());
                break;
            case "vip":
                titleView.setText(shareInfo.getShare_info_vip().getTitle());
                subtitleView.setText(shareInfo.getShare_info_vip().getContent());
                break;
            case "partner":
                titleView.setText(shareInfo.getShare_info_partner().getTitle());
                subtitleView.setText(shareInfo.getShare_info_partner().getContent());
                break;
            case "detail":                  //详情
                // For detail, the goods title and content templates are passed through
                // ShareHelper.formatGoodsText with zhuan_price and the item title. Without a
                // price, a plain "分享" title and an empty subtitle are shown instead.
                if (!TextUtils.isEmpty(shareData.zhuan_price)) {
                    titleView.setText(ShareHelper.formatGoodsText(shareInfo.getShare_info_goods().getTitle(), shareData.zhuan_price, shareData.title));
                    subtitleView.setText(ShareHelper.formatGoodsText(shareInfo.getShare_info_goods().getContent(), shareData.zhuan_price, shareData.title));
                } else {
                    titleView.setText("分享");
                    subtitleView.setText("");
                }
                break;
            default:
                titleView.setText(shareInfo.getShare_info_partner().getTitle());
                subtitleView.setText(shareInfo.getShare_info_partner().getContent());
                break;
        }
    }

    /**
     * Each social button is wired by an install check on its package. An installed app gets the
     * coloured icon and a requestShareConfig call with its platform key. Otherwise the click only
     * shows an install toast and no request is sent. Copy-link and both QR buttons always send a
     * request; the QR listeners are bound even when initViews has hidden those buttons.
     */
    private void bindClicks() {
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.this.dismiss();
            }
        });

        //微信
        if (AppInstallChecker.isInstalled(activity, "com.tencent.mm")) {
            // The coloured top icons replace the layout's default drawables only when the app is
            // present.
            wxView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.share_weichat), null, null);
            wxMomentView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.share_weichat_circle), null, null);

            wxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestShareConfig("weixin");
                }
            });

            wxMomentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestShareConfig("weixin_circle");
                }
            });
        } else {
            wxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.getInstance().show(getContext(), "请安装微信客户端后再进行分享");
                }
            });

            wxMomentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.getInstance().show(getContext(), "请安装微信客户端后再进行分享");
                }
            });
        }


        //QQ
        if (AppInstallChecker.isInstalled(activity, "com.tencent.mobileqq")) {
            qqView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.share_qq), null, null);
            qqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestShareConfig("qq");
                }
            });
        } else {
            qqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.getInstance().show(getContext(), "请安装QQ客户端后再进行分享");
                }
            });
        }

        //微博
        if (AppInstallChecker.isInstalled(activity, "com.sina.weibo")) {
            weiboView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.share_weibo), null, null);
            weiboView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestShareConfig("weibo");
                }
            });
        } else {
            weiboView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.getInstance().show(getContext(), "请安装微博客户端后再进行分享");
                }
            });
        }

        //复制链接
        copyLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestShareConfig("copylink");
            }
        });

        //商品详情二维码
        detailQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestShareConfig("detailqr");
            }
        });

        //图文二维码分享
        tuwenQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestShareConfig("tuwenqr");
            }
        });
    }

    //请求分享接口
    private void requestShareConfig(final String platform) {
        // Sends shareData.type, the platform key and the app channel from AppUtils.getAppPlatform
        // as query parameters. tag(this) labels the request with this dialog.
        loadingDialog.show();
        HttpClient.with(activity)
                .get()
                .url("https://api.shop.example/api/operation/v1/shareconfig")
                .addParam("type", shareData.type)
                .addParam("platform", platform)
                .addParam("channel", AppUtils.getAppPlatform(getContext()))
                .tag(this)
                .execute(new ResponseCallback<ShareConfig>() {
                    @Override
                    public void onSuccess(int code, ShareConfig data) {
                        try {
                            // A null share object throws here; the catch below hides the loading
                            // dialog and says the share data could not be had.
                            shareConfig = data.getShare();
                            //替换昵称
                            String nickName = SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("nickname", "");
                            // The nickname from preferences, or an empty string if none is stored,
                            // is put into the title and description by
                            // ShareHelper.replaceNickname. The results are also copied into
                            // shareData so the share activities see the personalised text.
                            shareConfig.setTitle(ShareHelper.replaceNickname(shareConfig.getTitle(), nickName));
                            shareConfig.setDesc(ShareHelper.replaceNickname(shareConfig.getDesc(), nickName));
                            shareData.title = shareConfig.getTitle();
                            shareData.content = shareConfig.getDesc();

                            // vip and partner append invite parameters and share at once. detail
                            // appends tpwd, id and invite parameters and then goes through
                            // requestShortUrl, which dismisses the loading dialog itself. Every
                            // other type shares the server URL as given.
                            switch (shareData.type) {
                                case "vip":
                                    shareConfig.setShare_url(appendInviteUrl(shareConfig.getShare_url()));

                                    shareData.shareUrl = shareConfig.getShare_url();

                                    doShare(platform, shareData.type);

                                    loadingDialog.dismiss();
                                    break;

                                case "partner":
                                    shareConfig.setShare_url(appendPartnerUrl(shareConfig.getShare_url()));

                                    shareData.shareUrl = shareConfig.getShare_url();

                                    doShare(platform, shareData.type);

                                    loadingDialog.dismiss();
                                    break;

                                case "detail":
                                    //长链接转短链接
                                    shareConfig.setShare_url(appendDetailUrl(shareConfig.getShare_url()));

                                    // shareData.shareUrl holds the long URL here until
                                    // requestShortUrl swaps in a short one.
                                    shareData.shareUrl = shareConfig.getShare_url();

                                    // On later taps the cached copiedUrl is used in place of the
                                    // long URL built just above.
                                    requestShortUrl(platform, shareConfig.getShare_url());
                                    break;

                                default:
                                    shareConfig.setShare_url(shareConfig.getShare_url());

                                    shareData.shareUrl = shareConfig.getShare_url();

                                    doShare(platform, shareData.type);

                                    loadingDialog.dismiss();
                                    break;
                            }

                        } catch (Exception e) {
                            // Any exception thrown while reading the config or dispatching the
                            // share lands here, including one from doShare. It prints the stack
                            // trace, shows a failure toast and dismisses loading; no share is
                            // made.
                            e.printStackTrace();
                            ToastUtil.getInstance().show(getContext(), "获取分享数据失败");
                            loadingDialog.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // The toast appends the failure message to the fixed failure text.
                        ToastUtil.getInstance().show(getContext(), "获取分享数据失败" + message);
                        loadingDialog.dismiss();
                    }
                });
    }

    //长链接转短链接，成功后缓存短链接
    private void requestShortUrl(final String platform, final String longUrl) {
        //如果已经调过一次了，就直接分享
        if (!TextUtils.isEmpty(copiedUrl)) {
            // The cached short URL replaces the long one on both shareConfig and shareData.
            // Loading is dismissed here because the caller left it open for this path.
            shareConfig.setShare_url(copiedUrl);
            shareData.shareUrl = copiedUrl;

            doShare(platform, shareData.type);

            loadingDialog.dismiss();
            return;
        }

        // POSTs the long URL. The short URL is kept only when the HTTP code is 200 and meta.code
        // is 0. For example, code 200 with meta.code 1 leaves the long URL in place and copiedUrl
        // empty, so the next tap tries to shorten again.
        HttpClient.with(getContext())
                .post()
                .url("https://api.shop.example/api/operation/v1/short_url")
                .addParam("url", longUrl)
                .execute(new ResponseCallback<ShortUrlBean>() {
                    @Override
                    public void onSuccess(int code, ShortUrlBean data) {
                        try {
                            if (200 == code && 0 == data.meta.code) {
                                shareConfig.setShare_url(data.results.url);
                                shareData.shareUrl = data.results.url;
                                copiedUrl = data.results.url;
                            }
                        } catch (Exception e) {
                            // A parse problem here, such as null data or results, is only logged;
                            // the share below still runs with the long URL.
                            e.printStackTrace();
                        }

                        // Sharing goes ahead whether or not shortening worked, so a failed
                        // shortening never blocks the share.
                        doShare(platform, shareData.type);

                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // A network failure also shares, using the long URL that the caller
                        // already set.
                        doShare(platform, shareData.type);

                        loadingDialog.dismiss();
                    }
                });
    }

    private void doShare(String platform, String type) {
        // copylink is checked before type, so for detail it copies the short or long URL rather
        // than opening an activity. Loading for this path is dismissed by the caller.
        if (platform.equals("copylink")) {    //复制链接
            ClipboardUtils.copyTextWithToast(activity, shareConfig.getShare_url(), "已复制分享链接");

        } else if (type.equals("detail")) {           //商品详情分享
            // Detail shares go to a dedicated activity for every platform except copylink.
            openShareActivity(platform);
            loadingDialog.dismiss();

        } else {                                     //其他分享平台
            UMImage image;
            // A null or empty picture URL falls back to the app launcher icon as the card
            // thumbnail.
            if (TextUtils.isEmpty(shareConfig.getPic_url())) {
                image = new UMImage(activity, R.drawable.ic_launcher);
            } else {
                image = new UMImage(activity, shareConfig.getPic_url());
            }

            // The card carries the share URL, title, description and thumbnail. toMedia picks the
            // SDK target, and the outcome is reported to shareListener.
            UMWeb web = new UMWeb(shareConfig.getShare_url());
            web.setTitle(shareConfig.getTitle());
            web.setDescription(shareConfig.getDesc());
            web.setThumb(image);
            new ShareAction(activity)
                    .withMedia(web)
                    .setPlatform(toMedia(platform))
                    .setCallback(shareListener)
                    .share();

            Map<String, String> data = new HashMap<>();
            data.put("type", platform);
        }
    }

    //打开分享页面，商品详情二维码分享
    private void openShareActivity(String platform) {
        // Chooses the target activity by platform key. detailqr and tuwenqr open their QR pages,
        // weixin_circle opens DetailShareActivity, and any other key opens
        // DetailShareSingleActivity. Each branch passes shareData as the "bean" extra and then
        // dismisses this dialog.
        switch (platform) {

            //商品二维码分享
            case "detailqr":
                Intent intentDetailQR = new Intent();
                intentDetailQR.setClass(activity, ShareDetailQRActivity.class);
                intentDetailQR.putExtra("bean", shareData);
                activity.startActivity(intentDetailQR);
                dismiss();
                break;

            //图文+二维码
            case "tuwenqr":
                Intent intentTuwen = new Intent();
                intentTuwen.setClass(activity, ShareTuWenQRActivity.class);
                intentTuwen.putExtra("bean", shareData);
                activity.startActivity(intentTuwen);
                dismiss();
                break;

            //微信朋友圈
            case "weixin_circle":
                Intent intentWeiXinCircle = new Intent();
                intentWeiXinCircle.setClass(activity, DetailShareActivity.class);
                // The platform is set before putExtra so the extra carries it; the two QR branches
                // leave shareData.platform as it was.
                shareData.platform = platform;
                intentWeiXinCircle.putExtra("bean", shareData);
                activity.startActivity(intentWeiXinCircle);
                dismiss();
                break;
            default:
                Intent intent = new Intent();
                intent.setClass(activity, DetailShareSingleActivity.class);
                shareData.platform = platform;
                intent.putExtra("bean", shareData);
                activity.startActivity(intent);
                dismiss();
                break;
        }
    }

    /**
     * Maps the platform keys used by the buttons to SDK media constants. Any unmatched key falls
     * back to SHARE_MEDIA.MORE.
     */
    private SHARE_MEDIA toMedia(String platform) {
        SHARE_MEDIA media;
        switch (platform) {
            case "weixin":
                media = SHARE_MEDIA.WEIXIN;
                break;
            case "weixin_circle":
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case "qq":
                media = SHARE_MEDIA.QQ;
                break;
            case "qzone":
                media = SHARE_MEDIA.QZONE;
                break;
            case "weibo":
                media = SHARE_MEDIA.SINA;
                break;
            default:
                media = SHARE_MEDIA.MORE;
                break;
        }
        return media;
    }

    /**
     * On both success and error the share URL is copied with the android.text ClipboardManager, so
     * the user can still paste it by hand. Cancel only shows a toast and copies nothing; onStart
     * does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assert clipboard != null;
            clipboard.setText(shareConfig.getShare_url());

            ToastUtil.getInstance().show(activity, "分享成功，已复制分享链接");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assert clipboard != null;
            clipboard.setText(shareConfig.getShare_url());

            // The error toast appends the throwable's message after the fixed text.
            ToastUtil.getInstance().show(activity, "分享失败，已复制分享链接" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtil.getInstance().show(activity, "取消分享");
        }
    };

    //拼接邀请码、邀请人
    private String appendInviteUrl(String url) {
        String nickname = SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("nickname", "");
        String inviteCode = SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("invite_code", "");

        return url + (url.contains("?") ? "&" : "?") +
                "invite_code=" + inviteCode +
                "&invite_name=" + StringUtils.urlEncode(nickname) +
                "&channel=" + AppUtils.getAppPlatform(activity);
    }

    private String appendPartnerUrl(String url) {
        // Builds the same query string as appendInviteUrl, from the same preference keys.
        String nickname = SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("nickname", "");
        String inviteCode = SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("invite_code", "");

        return url + (url.contains("?") ? "&" : "?") +
                "invite_code=" + inviteCode +
                "&invite_name=" + StringUtils.urlEncode(nickname) +
                "&channel=" + AppUtils.getAppPlatform(activity);
    }

    private String appendDetailUrl(String url) {
        // Puts the URL-encoded deal_tpwd and the item id before the invite parameters. deal_tpwd
        // is read at click time, so a click before loadTpwd returns uses whatever value the bean
        // held then.
        String nickname = SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("nickname", "");
        String inviteCode = SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("invite_code", "");

        return url + (url.contains("?") ? "&" : "?") +
                "tpwd=" + StringUtils.urlEncode(shareData.deal_tpwd) +
                "&id=" + shareData.num_iid +
                "&invite_code=" + inviteCode +
                "&invite_name=" + StringUtils.urlEncode(nickname) +
                "&channel=" + AppUtils.getAppPlatform(activity);
    }

    //获取详情淘口令
    private void loadTpwd() {
        // Runs only for detail shares that have an item id. A 200 result is stored on shareData;
        // appendDetailUrl and the detail share pages read it from there.
        if (shareData.type.equals("detail") && !TextUtils.isEmpty(shareData.num_iid)) {
            HttpClient.with(activity)
                    .get()
                    .url("https://api.shop.example/api/proxy/v1/tpwd")
                    .addParam("num_iid", shareData.num_iid)
                    .execute(new ResponseCallback<Tpwd>() {
                        @Override
                        public void onSuccess(int code, Tpwd data) {
                            // No loading dialog is shown for this request. Any code other than 200
                            // only toasts the number and leaves deal_tpwd unchanged.
                            if (200 == code) {
                                shareData.deal_tpwd = data.getResults();
                            } else {
                                ToastUtil.getInstance().show(activity, code + "");
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtil.getInstance().show(activity, msg);
                        }
                    });
        }
    }
}
