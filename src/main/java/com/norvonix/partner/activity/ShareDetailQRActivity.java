/*
 * Sets the platform of the incoming bean to "weixin", then lets DetailShareSingleActivity build
 * the screen.
 */
package com.norvonix.partner.activity;

import android.os.Bundle;

import com.norvonix.partner.bean.ShareDialogBean;

/**
 * The deal's QR poster (extra "bean", which the share sheet sends without a platform): the poster
 * pages of DetailShareSingleActivity, shared to WeChat.
 */
public class ShareDetailQRActivity extends DetailShareSingleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShareDialogBean bean = (ShareDialogBean) getIntent().getSerializableExtra("bean");
        // Set and written back before super.onCreate, so the parent reads a bean whose platform is
        // already set.
        bean.platform = "weixin";
        getIntent().putExtra("bean", bean);
        super.onCreate(savedInstanceState);
    }
}
