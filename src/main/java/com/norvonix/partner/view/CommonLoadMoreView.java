/*
 * Footer row for paged lists. It inflates a text label and a progress bar into itself, and each
 * state method sets the label text and chooses which of the two children is visible. Only
 * showLoading shows the progress bar. hide sets both children to GONE but leaves the container's
 * own visibility alone. Every constructor ends in the "more" hint state.
 */
package com.norvonix.partner.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.util.DisplayUtils;

public class CommonLoadMoreView extends RelativeLayout {
    protected TextView messageText;
    private ProgressBar progressBar;


    public CommonLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CommonLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonLoadMoreView(Context context) {
        super(context);
        initView(context);
    }


    /**
     * Called by every constructor. The layout must contain common_load_more_tv and more_pb, or
     * findViewById returns null and the progressBar calls below throw.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_common_load_more, this);
        messageText = findViewById(R.id.common_load_more_tv);
        progressBar = findViewById(R.id.more_pb);
        progressBar.setIndeterminate(false);
        Drawable drawable = context.getResources().getDrawable(R.drawable.tableview_loading);
        // Fixes the loading drawable's bounds to a square 20dp on a side, converted to pixels.
        int widthAndHeight = DisplayUtils.dpToPx(context, 20.0F);
        drawable.setBounds(0, 0, widthAndHeight, widthAndHeight);
        progressBar.setIndeterminateDrawable(drawable);
        showMoreHint();
    }

    /**
     * The setText overloads change only the label, so a label hidden by hide() stays hidden.
     */
    public void setText(int stringID) {
        messageText.setText(stringID);
    }

    public void setText(CharSequence text) {
        messageText.setText(text);
    }



    public void showLoading() {
        messageText.setText("加载中....");
        messageText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showMoreHint() {
        messageText.setText("更多...");
        messageText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void showNoMore() {
        messageText.setText("没有更多了");
        messageText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * GONE removes both children from layout so they take no space, unlike INVISIBLE.
     */
    public void hide(){
        progressBar.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
    }

    public void showNoNetwork(){
        messageText.setText("还没联网哦，去设置网络吧");
        messageText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    public void showError(){
        messageText.setText("网络出错了,请点击重试");
        messageText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

}
