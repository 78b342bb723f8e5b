/*
 * Shows a share screen for a single deal. It reads a ShareDialogBean from the launching intent,
 * puts the deal description into an editable text box, sets a title for the target platform and
 * builds one pager page per image URL. Each page (DropDownMultiPagerItem) is a card with a QR code
 * for the share URL, the user's details, prices and one product image. On submit, getShareText
 * turns the edited text back into final text by putting deal_tpwd in place of a token, copies it
 * to the clipboard, and passes it with the visible card's view to a b_2 call chosen by platform.
 * The copy button only copies.
 */
package com.norvonix.partner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.common.util.AppUtils;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.ShareDialogBean;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.share.ShareCopyDialog;
import com.norvonix.partner.util.ClipboardUtils;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.QrCodeCreator;
import com.norvonix.partner.util.ShareHelper;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.util.UserSession;
import com.norvonix.partner.view.dropDownMultiPager.MultiViewPager;
import com.norvonix.partner.view.dropDownMultiPager.transformer.DropDownPageTransformer;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yaphetzhao.library_shareanywhere.b_2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetailShareSingleActivity extends BaseActivity implements View.OnClickListener {

    private TextView submitButton;
    private EditText shareEdit;
        private ImageView backButton;
    private ShareDialogBean shareBean;
    private TextView copyButton;
    private TextView titleView;

    private ViewPagerAdapter pagerAdapter;
    private MultiViewPager pager;
    /**
     * Holds one page per element of shareBean.imgUrl, in the same order, so a pager position is
     * also an index here; shareCurrentItem relies on this to find the visible card.
     */
    private ArrayList<DropDownMultiPagerItem> shareItems;

    /**
     * Order matters: readShareBean loads shareBean and findViews finds the views, and
     * both must run before bindClickListeners and setupContent use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_share_single);
        readShareBean();
        findViews();
        bindClickListeners();

        setupContent();
    }

    private void readShareBean() {
        // getSerializableExtra returns null when the "bean" extra is missing, and setupContent
        // then dereferences shareBean, so the launching intent must carry it.
        shareBean = (ShareDialogBean) getIntent().getSerializableExtra("bean");
    }

    private void findViews() {

        shareEdit = (EditText) findViewById(R.id.share_edt);
        backButton = (ImageView) findViewById(R.id.back);
                pager = (MultiViewPager)findViewById(R.id.pager);
        titleView = (TextView)findViewById(R.id.share_title);

        submitButton = (TextView) findViewById(R.id.share_submit);
        copyButton = (TextView) findViewById(R.id.copy);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    private void setupContent() {
        // The raw %tpwd% token is shown to the user as a readable placeholder; getShareText later
        // replaces either form with deal_tpwd. replaceAll takes a regex, but "%tpwd%" has no
        // metacharacters, so it matches literally.
        if (shareBean.deal_desc.contains("%tpwd%"))
            shareEdit.setText(shareBean.deal_desc.replaceAll("%tpwd%", "｛分享渠道后自动生成链接与口令｝"));
        else
            shareEdit.setText(shareBean.deal_desc);

        // weixin_circle and any unknown platform get the same generic title; a null platform
        // throws here, because a String switch calls hashCode on it.
        switch (shareBean.platform){
            case "weixin_circle":
                titleView.setText("分享");
                break;
            case "weixin":
                titleView.setText("分享到微信好友");
                break;
            case "qq":
                titleView.setText("分享到QQ好友");
                break;
            case "weibo":
                titleView.setText("分享到微博");
                break;
            default:
                titleView.setText("分享");
                break;
        }

        shareItems = new ArrayList<>();
        // An empty imgUrl gives a pager with no pages; a later submit then fails in
        // shareItems.get, and the catch shows the share-failed toast.
        for (int i=0;i<shareBean.imgUrl.size();i++){
            DropDownMultiPagerItem item = new DropDownMultiPagerItem(getActivityContext(), shareBean, i);
            shareItems.add(item);
        }
        // Passing true reverses the drawing order of the pages, so the transformer's overlapping
        // pages stack in the other direction.
        pager.setPageTransformer(true, new DropDownPageTransformer());
        pagerAdapter = new ViewPagerAdapter(shareItems);
        pager.setAdapter(pagerAdapter);
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share_submit:
                shareCurrentItem();
                break;
            // No break is needed because this is the last case.
            case R.id.copy:
                ClipboardUtils.copyText(DetailShareSingleActivity.this, getShareText());
                ToastUtil.getInstance().show(getActivityContext(), "复制成功");
        }
    }

    /**
     * The resolved text goes to the clipboard before any platform branch, so weixin_circle (0) and
     * unknown platforms (-1) still copy it. Any exception here ends in the share-failed toast.
     */
    private void shareCurrentItem() {
        try{
            ClipboardUtils.copyText(DetailShareSingleActivity.this, getShareText());
            int sharePlatform;
            // Maps the platform string to a code, e.g. "qq" becomes 2 and "weibo" becomes 3; any
            // other string becomes -1 and falls to the failure toast below.
            switch (shareBean.platform){
                case "qq":
                    sharePlatform = 2;
                    break;
                case "weixin":
                    sharePlatform = 1;
                    break;
                case "weixin_circle":
                    sharePlatform = 0;
                    break;
                case "weibo":
                    sharePlatform = 3;
                    break;
                default:
                    sharePlatform = -1;
                    break;
            }
            // Codes 0 and 1 share one branch, so moments and friends shares take the same path.
            // Weibo (3) skips the copy dialog and goes straight to its b_2 call.
            switch (sharePlatform){
                case 0:
                case 1:
                    // The dialog only appears when the text box is non-empty, but the b_2 call
                    // after it runs either way.
                    shareToPlatform(ShareCopyDialog.wechatTarget);
                    // The argument is the share_all container of the page currently on screen,
                    // wrapped in two nested b_2.a calls, with the resolved share text beside it.
                    b_2.a(this,
                            b_2.a(
                                    b_2.a(this, shareItems.get(pager.getCurrentItem()).getShareView())),
                            DetailShareSingleActivity.this.getShareText());
                    break;
                case 2:
                    shareToPlatform(ShareCopyDialog.qqTarget);
                    b_2.c(this,
                            b_2.a(
                                    b_2.a(this, shareItems.get(pager.getCurrentItem()).getShareView())),
                            DetailShareSingleActivity.this.getShareText());
                    break;
                case 3:
                    b_2.b(this,
                            b_2.a(
                                    b_2.a(this, shareItems.get(pager.getCurrentItem()).getShareView())),
                            DetailShareSingleActivity.this.getShareText());
                    break;
                default:
                    ToastUtil.getInstance().show(getActivityContext(), "分享失败");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().show(getActivityContext(), "分享失败");
        }
    }

    public void shareToPlatform(String target) {
        // TextUtils.isEmpty already treats null as empty, so with no text the method returns
        // without showing a dialog.
        if (shareEdit.getText() == null || TextUtils.isEmpty(shareEdit.getText())) {
            return;
        }
        // The dialog gets the resolved text, with deal_tpwd filled in, not the raw box contents.
        ShareCopyDialog.showDialog(getActivityContext(), getShareText(), target);
    }

    /**
     * Returns "" for an empty box; otherwise it replaces only one kind of marker. If %tpwd% is
     * present, only that is replaced and any placeholder text stays. Example: "Buy %tpwd%" with
     * deal_tpwd "K9" gives "Buy K9".
     */
    private String getShareText() {
        return (shareEdit.getText() != null && !TextUtils.isEmpty(shareEdit.getText()))
                ? (shareEdit.getText().toString().contains("%tpwd%")
                ? shareEdit.getText().toString().replaceAll("%tpwd%", shareBean.deal_tpwd)
                : (shareEdit.getText().toString().contains("｛分享渠道后自动生成链接与口令｝")
                ? shareEdit.getText().toString().replaceAll("｛分享渠道后自动生成链接与口令｝", shareBean.deal_tpwd)
                : shareEdit.getText().toString()))
                : "";
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.getInstance().show(DetailShareSingleActivity.this.getActivityContext(), "取消分享");
        }
    };

    /**
     * Pages are prebuilt views, so each view is its own key: instantiateItem returns the page
     * itself and isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<DropDownMultiPagerItem> pages;

        public ViewPagerAdapter(List<DropDownMultiPagerItem> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts at child index 0, before any existing children, and returns the same view as
            // the key.
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the page found by position, not the passed object; both are the same view
            // because of the identity keys.
            container.removeView(pages.get(position));
        }
    }


    /**
     * An inner class, so instances need the enclosing activity. Each card is filled entirely in
     * its constructor from the bean; only the product image differs between pages, chosen by
     * imageIndex.
     */
    public class DropDownMultiPagerItem extends LinearLayout {

        private ImageView qrView;
        private CircleImageView avatarView;
        private LinearLayout shareContainer;
        private ImageView productImage;

        @SuppressLint("SetTextI18n")
        public DropDownMultiPagerItem(Context context, ShareDialogBean bean, int imageIndex) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_detail_share_single, this);
            this.qrView = findViewById(R.id.share_dialog_tuwenqr_qr);
            this.avatarView = findViewById(R.id.share_dialog_tuwenqr_icon);
            this.shareContainer = findViewById(R.id.share_all);
            this.productImage = findViewById(R.id.share_dialog_tuwenqr_img);

            TextView codeView = findViewById(R.id.share_dialog_tuwenqr_code);
            TextView nameView = findViewById(R.id.share_dialog_tuwenqr_name);
            TextView descView = findViewById(R.id.share_dialog_tuwenqr_desc);
            TextView orgPriceView = findViewById(R.id.share_dialog_tuwenqr_orgprice);
            TextView priceView = findViewById(R.id.share_dialog_tuwenqr_price);
            TextView dealTitleView = findViewById(R.id.share_dialog_tuwenqr_title);


            int qrsize = DisplayUtils.dpToPx(getContext(), 90.0F);
            // Every page writes its QR code to this same cache path, built from the user id. Each
            // page decodes the file right after writing it, so it shows its own image even though
            // later pages overwrite the file.
            String qrPath = getContext().getExternalCacheDir().toString() + File.separator + "qr_code_share" + UserSession.getUserId() +
                    ".jpg";
            boolean success = QrCodeCreator.getInstance(getContext()).createAndSave(bean.shareUrl,
                    qrsize, qrsize, null, qrPath);
            // If creating or saving the QR code fails, the QR view keeps whatever the layout gives
            // it.
            if (success) {
                this.qrView.setImageBitmap(ShareHelper.decodeFile(qrPath));
            }


            codeView.setText(AppUtils.getAppName(getContext()) + "店主 " + UserSession.getInviteCode());
            nameView.setText(UserSession.getNickname());
            descView.setText(ShareHelper.formatDesc(bean.deal_desc, bean.deal_tpwd));
            priceView.setText("¥" + bean.use_quan_price);
            // With an empty zk_final_price the original-price view keeps its layout text.
            if (!TextUtils.isEmpty(bean.zk_final_price)) {
                orgPriceView.setText("在售价： ¥" + bean.zk_final_price);
            }

            dealTitleView.setText( bean.deal_title);


            if (!TextUtils.isEmpty(UserSession.getAvatarUrl())) {
                ImageLoader.getInstance().displayUrl(this.avatarView, UserSession.getAvatarUrl(), 180, 0);
            } else {
                ImageLoader.getInstance().displayResource(avatarView, R.drawable.ic_av, 180, 0);
            }

            ImageLoader.getInstance().display(productImage, bean.imgUrl.get(imageIndex));
        }

        /**
         * Returns the share_all container rather than the whole card; shareCurrentItem hands this
         * view to the b_2 calls.
         */
        public View getShareView(){
            return shareContainer;
        }
    }

}
