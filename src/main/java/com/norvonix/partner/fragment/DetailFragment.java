/*
 * Shows one deal's pictures, title, prices and coupon on a page of DetailActivity. setDetail and
 * initViews may come in either order. Both call showDetail, which draws only once the views and a
 * detail with results both exist, so whichever call comes last does the drawing.
 */
package com.norvonix.partner.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.partner.BaseFragment;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.Detail;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.util.DisplayUtils;

/**
 * The goods page of DetailActivity: the deal's pictures, title, prices and coupon. The detail may
 * arrive before the view exists; it is shown as soon as both are there.
 */
public class DetailFragment extends BaseFragment {

    private Detail detail;

    private LinearLayout picturesView;

    private TextView titleView;

    private TextView priceView;

    private TextView orgPriceView;

    private TextView couponView;

    public static DetailFragment newInstance() {
        return new DetailFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail;
    }

    @Override
    protected void initViews() {
        picturesView = contentView.findViewById(R.id.detail_pictures);
        titleView = contentView.findViewById(R.id.detail_title);
        priceView = contentView.findViewById(R.id.detail_price);
        orgPriceView = contentView.findViewById(R.id.detail_orgprice);
        couponView = contentView.findViewById(R.id.detail_coupon);
        showDetail();
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
        showDetail();
    }

    private void showDetail() {
        // contentView is null before the layout is inflated. A detail without results is ignored,
        // and the old content stays.
        if (contentView == null || detail == null || detail.results == null) {
            return;
        }
        Detail.ResultsBean deal = detail.results;
        // Cleared first, because showDetail can run twice for one fragment and would otherwise add
        // the pictures again.
        picturesView.removeAllViews();
        if (deal.getSmall_images() != null) {
            for (String url : deal.getSmall_images()) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each picture is full width with a height equal to the screen width, so it is
                // square when the row spans the screen.
                picturesView.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.screenWidth));
                ImageLoader.getInstance().display(imageView, url);
            }
        }
        titleView.setText(deal.title);
        // use_quan_price is the headline price and zk_final_price the on-sale price. Both are
        // shown exactly as the server sent them, with no rounding.
        priceView.setText("¥" + deal.use_quan_price);
        orgPriceView.setText("在售价： ¥" + deal.zk_final_price);
        couponView.setText(deal.coupon_info);
        // An empty or missing coupon text hides the row, so no blank box shows.
        couponView.setVisibility(TextUtils.isEmpty(deal.coupon_info) ? View.GONE : View.VISIBLE);
    }
}
