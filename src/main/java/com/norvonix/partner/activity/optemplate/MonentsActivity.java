/*
 * Shows a paged list of promotional item materials, each row with images, a description and
 * buttons to copy, share, share to a circle or buy. onCreate builds the list and fetches page one,
 * and the scroll listener fetches later pages when scrolling stops on the last row; each
 * successful response is appended to the items list that the adapter reads directly. Copy fetches
 * a code for the item and puts the description, with its placeholder filled in, on the clipboard.
 * Circle sharing chains four requests (share config, code, built share URL, short URL) and ends on
 * a share screen. One loading dialog, created lazily and shared by copy and circle sharing, stays
 * up across that chain.
 */
package com.norvonix.partner.activity.optemplate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.common.view.FlowLayout;
import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.R;
import com.norvonix.partner.activity.DetailShareActivity;
import com.norvonix.partner.activity.LoginActivity;
import com.norvonix.partner.bean.Detail;
import com.norvonix.partner.bean.Monents;
import com.norvonix.partner.bean.ShareBean;
import com.norvonix.partner.bean.ShareConfig;
import com.norvonix.partner.bean.ShareDialogBean;
import com.norvonix.partner.bean.ShortUrlBean;
import com.norvonix.partner.bean.Tpwd;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.framework.image.callback.BitmapCallback;
import com.norvonix.partner.util.ClipboardUtils;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.ShareHelper;
import com.norvonix.partner.util.StringUtils;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.util.UserSession;
import com.norvonix.partner.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MonentsActivity extends BaseActivity {
    private ImageView backButton;
    private ListView listView;
    /**
     * Backing store for the adapter. Pages are only appended, never cleared or replaced, so rows
     * accumulate in the order their pages arrive.
     */
    private List<Monents.ItemMaterialBean> items = new ArrayList<>();
    private ItemAdapter adapter;
    /**
     * Page number sent as page_no. It starts at 1 and advances only when a response reports
     * has_next.
     */
    private int page = 1;
    /**
     * Also acts as an in-flight guard: loadNextPage clears it before sending, and only a
     * successful response with has_next sets it back. Until then no other page request can start,
     * and after a failed request it stays false, so no more pages load while this activity lives.
     */
    private boolean hasNext = true;
    /**
     * Created on the first copy or circle-share click and reused after that, so both flows show
     * and dismiss the same instance.
     */
    private LoadingDialog loadingDialog;
    /**
     * Overwritten from the meta of each successful copy response.
     */
    private Tpwd.MetaBean meta;
    private int position;
    private String tpwdUrl = "http://proxy.shop-service.example/api/proxy/v1/tpwd";

    /**
     * Opens the screen with no extras; the list is fetched by the activity itself once it is
     * created.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MonentsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monents);
        initViews();
        // Runs after initViews because the success callback calls notifyDataSetChanged on the
        // adapter, which must already exist.
        loadNextPage();
    }


    private void initViews() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.list_view);
        adapter = new ItemAdapter(getActivityContext(), meta);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once scrolling stops at the last row
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Idle events at the bottom can repeat while a page is loading; hasNext is
                    // false during that time, so they do not stack requests.
                    if (hasNext) {
                        loadNextPage();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Requests 20 items for the current page. Example: the first call sends page_no=1; if that
     * response has has_next, page becomes 2 and the next bottom-of-list scroll sends page_no=2.
     */
    private void loadNextPage() {
        if (hasNext) {
            // Cleared before the request is sent so the check above blocks overlapping loads until
            // the response decides whether paging continues.
            hasNext = false;
            HttpClient.with(this.getActivityContext()).get()
                    .url(ApiUrls.itemMaterialUrl)
                    .addParam("page_size", "20")
                    .addParam("page_no", String.valueOf(page))
                    .execute(new ResponseCallback<Monents>() {
                        @Override
                        public void onSuccess(int state, Monents monents) {
                            // A missing meta ends paging. A missing list throws here and is
                            // swallowed; whatever hasNext was set to before the throw stays in place.
                            try {
                                if (monents.getMeta() != null && monents.getMeta().isHas_next()) {
                                    page++;
                                    hasNext = true;
                                } else {
                                    hasNext = false;
                                }
                                // The adapter reads the items field on every call, so adding the
                                // page and notifying is enough to redraw the list.
                                items.addAll(monents.getItem_material());
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {

                        }
                    });

        }
    }


    /**
     * Holds a row's child views so a recycled row can be rebound without looking them up again.
     */
    private final class ViewHolder {

        FlowLayout imageContainer;
        ImageView icon;
        TextView recommendReason;
        TextView zhuanPrice;
        TextView desc;
        TextView copyButton;
        TextView shareButton;
        TextView shareCircleButton;
        Button buyButton;

    }

    /**
     * Serves rows straight from the activity's items list, so the count and the rows follow it as
     * soon as notifyDataSetChanged is called; the item id is just the position.
     */
    private class ItemAdapter extends BaseAdapter {
        Context context;
        Tpwd.MetaBean meta;

        public ItemAdapter(Context context, Tpwd.MetaBean metaBean) {
            this.context = context;
            this.meta = metaBean;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in a recycled view's tag, then rebinds every text, image and
         * listener for this position. This matters because a recycled row still carries the
         * previous item's images and click handlers.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(getActivityContext()).inflate(R.layout.item_monents, null);
                vh.imageContainer = convertView.findViewById(R.id.container);
                vh.icon = convertView.findViewById(R.id.icon);
                vh.recommendReason = convertView.findViewById(R.id.recommend_reason);
                vh.zhuanPrice = convertView.findViewById(R.id.zhuan_price);
                vh.desc = convertView.findViewById(R.id.desc);
                vh.copyButton = convertView.findViewById(R.id.copy);
                vh.shareButton = convertView.findViewById(R.id.share);
                vh.shareCircleButton = convertView.findViewById(R.id.share_circle);
                vh.buyButton = convertView.findViewById(R.id.bto_price);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.recommendReason.setText(items.get(position).getRecommend_reason());
            vh.zhuanPrice.setText("赚" + items.get(position).getZhuan_price());
            String desc = items.get(position).getDesc();
            String finalDesc;
            // The list shows fixed placeholder text wherever %tpwd% appears; the real code is
            // fetched and filled in only when copying. replaceAll takes a regex, but %tpwd% has no
            // special characters, so it matches the literal text.
            if (desc.contains("%tpwd%")) {
                finalDesc = desc.replaceAll("%tpwd%", "｛分享渠道后自动生成链接与口令｝");
            } else {
                finalDesc = desc;
            }
            vh.desc.setText(finalDesc);
            vh.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lazily created here and shared with the circle-share chain, so whichever
                    // flow runs first builds it.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(getActivityContext());
                    }

                    // The item and its id are read at click time and captured, so the response
                    // callback works on the item that was clicked.
                    final Monents.ItemMaterialBean bean = items.get(position);
                    final String id = bean.getNum_iid();
                    loadingDialog.show();
                    HttpClient.with(getActivityContext()).get()
                            .url(ApiUrls.tpwdUrl)
                            .addParam("num_iid", id)
                            .execute(new ResponseCallback<Tpwd>() {
                                @Override
                                public void onSuccess(int state, Tpwd tpwd) {
                                    loadingDialog.dismiss();
                                    // Only a meta code of 0 carries a code in results; any other
                                    // code shows the server's message instead of copying.
                                    if (tpwd.getMeta().getCode() == 0) {
                                        String tpwdVal = tpwd.getResults();
                                        meta = tpwd.getMeta();
                                        String desc = bean.getDesc();
                                        String finalDesc;
                                        if (desc.contains("%tpwd%")) {
                                            // Replaces every literal occurrence. Example: "Grab it
                                            // %tpwd% now" with code ABC becomes "Grab it ABC now";
                                            // a description without the placeholder is copied
                                            // unchanged.
                                            finalDesc = desc.replace("%tpwd%", tpwdVal);
                                        } else {
                                            finalDesc = desc;
                                        }

                                        ClipboardUtils.copyTextWithToast(MonentsActivity.this, finalDesc, "复制成功");
                                    } else {
                                        loadingDialog.dismiss();
                                        ToastUtil.getInstance().show(getActivityContext(), tpwd.getMeta().getMsg());
                                    }

                                }

                                @Override
                                public void onFailure(int errorCode, String errorMessage) {
                                    loadingDialog.dismiss();
                                    ToastUtil.getInstance().show(getActivityContext(), errorMessage);
                                }
                            });


                }
            });
            // Clears the image views left by the item this row showed before, then adds one view
            // per image of the current item.
            vh.imageContainer.removeAllViews();
            for (int i = 0; i < items.get(position).getImage().size(); i++) {
                ImageView imageView = new ImageView(getActivityContext());
                // Each image is a square one third of the width left after 120dp. Example: on a
                // 1080 px wide screen where 120dp converts to 360 px, each side is (1080 - 360) /
                // 3 = 240 px.
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams((DisplayUtils.screenWidth - DisplayUtils.dpToPx(getActivityContext(), 120.0F)) / 3,
                        (DisplayUtils.screenWidth - DisplayUtils.dpToPx(getActivityContext(), 120.0F)) / 3);
                // Top and right margins of 5dp space the squares apart inside the flow layout.
                lp.setMargins(0, DisplayUtils.dpToPx(getActivityContext(), 5.0F), DisplayUtils.dpToPx(getActivityContext(), 5.0F), 0);
                imageView.setLayoutParams(lp);
                final String url = items.get(position).getImage().get(i);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // display only shows the image in the row; loadBitmap below fetches the same URL
                // again as a Bitmap for the enlarged dialog.
                ImageLoader.getInstance().display(imageView, items.get(position).getImage().get(i));
                vh.imageContainer.addView(imageView);
                try {
                    // The tap-to-enlarge listener is set only when the bitmap arrives, so a tap
                    // before then does nothing. A new dialog is built for each image each time the
                    // row is bound.
                    ImageLoader.getInstance().loadBitmap(getBaseContext(), url, new BitmapCallback<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                            final TouchImageDialog dialog = new TouchImageDialog(context, bitmap);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.show();
                                }
                            });
                            // Tapping the image inside the dialog closes it.
                            dialog.setImageClickListener(new TouchImageDialog.ImageClickListener() {
                                @Override
                                public void onImageClick() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            vh.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user who is not logged in is sent to the login screen instead, and has to
                    // tap share again after logging in.
                    if (!UserSession.isLoggedIn()) {
                        LoginActivity.start(getActivityContext());
                    } else {
                        // Copies the item's fields into a detail-type share bean for ShareHelper.
                        // Unlike circle sharing, no code or short URL is requested first.
                        ShareBean bean = new ShareBean();
                        bean.type = "detail";
                        bean.dealBean = new Detail.ResultsBean();
                        bean.dealBean.title = items.get(position).getDesc();
                        bean.dealBean.zhuan_price = items.get(position).getZhuan_price();
                        bean.dealBean.zk_final_price = items.get(position).getZk_final_price();
                        bean.dealBean.setSmall_images(items.get(position).getImage());
                        // The id string is parsed here; a non-numeric id throws
                        // NumberFormatException, which nothing in this listener catches.
                        bean.dealBean.num_iid = Long.parseLong(items.get(position).getNum_iid());
                        bean.dealBean.use_quan_price = items.get(position).getUse_quan_price();
                        bean.dealBean.material_desc = items.get(position).getMaterial_desc();
                        ShareHelper.share(MonentsActivity.this, bean);
                    }
                }
            });

            vh.shareCircleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserSession.isLoggedIn()) {
                        LoginActivity.start(getActivityContext());
                    } else {
                        // Starts the circle-share chain. The item is passed along so the last step
                        // can fill the share screen without reading the list again.
                        requestShareConfig(items.get(position).getNum_iid(), items.get(position));
                    }
                }
            });

            vh.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the item's URL through the app's router.
                    UrlRouter.open(getActivityContext(), items.get(position).getUrl());
                }
            });


            return convertView;
        }
    }

    /**
     * First step of the circle-share chain: shows the dialog, fetches the share config for detail
     * on weixin_circle, and passes its share URL on to requestTpwd.
     */
    private void requestShareConfig(final String num_iid, final Monents.ItemMaterialBean item) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivityContext());
        }
        loadingDialog.show();
        HttpClient.with(getActivityContext()).get()
                .url(ApiUrls.shareConfigUrl)
                .addParam("type", "detail")
                .addParam("platform", "weixin_circle")
                .tag(this)
                .execute(new ResponseCallback<ShareConfig>() {
                    @Override
                    public void onSuccess(int state, ShareConfig response) {
                        // A response with no share section throws inside this try; the catch shows
                        // a toast with the exception text and dismisses the dialog, which ends the
                        // chain.
                        try {
                            ShareConfig.ShareConfigBean shareConfig = response.getShare();
                            requestTpwd(num_iid, shareConfig.getShare_url(), item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().show(getActivityContext(), "获取分享数据失败" + e);
                            loadingDialog.dismiss();
                        }
                    }

                    @Override

                    public void onFailure(int errorCode, String errorMessage) {
                        loadingDialog.dismiss();
                        ToastUtil.getInstance().show(getActivityContext(), "获取分享数据失败" + errorMessage);
                    }
                });
    }

    /**
     * When a code arrives the dialog stays up. shortenAndShare dismisses it when it finishes.
     */
    private void requestTpwd(final String num_iid, final String url, final Monents.ItemMaterialBean item) {
        // Second step: fetches the code for the item, the same request copy makes, and passes it
        // on to the URL build and shortening steps.
        HttpClient.with(getActivityContext()).get()
                .url(ApiUrls.tpwdUrl)
                .addParam("num_iid", num_iid)
                .execute(new ResponseCallback<Tpwd>() {
                    @Override
                    public void onSuccess(int state, Tpwd response) {
                        // As on copy, only a meta code of 0 carries a code; any other shows the
                        // server's message and ends the chain.
                        if (response.getMeta().getCode() != 0) {
                            ToastUtil.getInstance().show(getActivityContext(), response.getMeta().getMsg());
                            loadingDialog.dismiss();
                            return;
                        }
                        String tpwd = response.getResults();
                        // The long URL is built first and then sent off to be shortened; the code
                        // is also passed separately so the share screen can show it.
                        String shareUrl = buildShareUrl(num_iid, tpwd, url);
                        shortenAndShare(shareUrl, item, tpwd);

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        ToastUtil.getInstance().show(getActivityContext(), errorMessage);
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Appends query parameters to the configured share URL, which is assumed to have no query of
     * its own because "?" is always added. The code and the nickname are URL-encoded; the id and
     * the invite code are appended as they are. Stored values that are missing become empty
     * strings. Example: base B, code T, id 42 give
     * B?tpwd=enc(T)&id=42&invite_code=...&invite_name=enc(nick).
     */
    private String buildShareUrl(String id, String tpwd, String url) {

        String nick = SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("nickname", "");
        String inviteCode = SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("invite_code", "");

        url = url
                + "?tpwd=" + StringUtils.urlEncode(tpwd)
                + "&id=" + id
                + "&invite_code=" + inviteCode
                + "&invite_name=" + StringUtils.urlEncode(nick);

        return url;
    }

    /**
     * Last step: POSTs the long URL to the shortener. Only HTTP status 200 with meta code 0 opens
     * DetailShareActivity, carrying a ShareDialogBean built from the item, the code and the short
     * URL.
     */
    private void shortenAndShare(String url, final Monents.ItemMaterialBean item, final String tpwd) {

        HttpClient.with(getActivityContext()).post()
                .url(ApiUrls.shortUrl)
                .addParam("url", url)
                .execute(new ResponseCallback<ShortUrlBean>() {
                    @Override
                    public void onSuccess(int statusCode, ShortUrlBean bean) {
                        try {
                            if (200 == statusCode && bean.meta.code == 0) {
                                String shortUrl = bean.results.url;
                                Intent shareIntent = new Intent();
                                shareIntent.setClass(getActivityContext(), DetailShareActivity.class);
                                ShareDialogBean shareDialogBean = new ShareDialogBean();
                                shareDialogBean.platform = "detail";
                                shareDialogBean.imgUrl = item.getImage();
                                shareDialogBean.deal_desc = item.getMaterial_desc();
                                shareDialogBean.deal_title = item.getDesc();
                                shareDialogBean.use_quan_price = item.getUse_quan_price();
                                shareDialogBean.zk_final_price = item.getZk_final_price();
                                shareDialogBean.zhuan_price = item.getZhuan_price();
                                // This overwrites the detail value set above, so the bean reaches
                                // the share screen with weixin_circle.
                                shareDialogBean.platform = "weixin_circle";
                                shareDialogBean.deal_tpwd = tpwd;
                                shareDialogBean.shareUrl = shortUrl;
                                shareIntent.putExtra("bean", shareDialogBean);
                                startActivity(shareIntent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sits after the try, so the dialog closes whether the share screen
                        // opened, the response was rejected, or building the bean threw.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Removes the placeholder from the description only when a user is logged in; for anyone else
     * the text is returned as it came in.
     */
    private String stripTpwd(String desc) {
        if (desc.contains("%tpwd%") && UserSession.isLoggedIn()) {
            desc.replaceAll("%tpwd%", "");
        }
        return desc;
    }

}
