package com.norvonix.partner.activity;

/**
 * The deal's pictures and text for WeChat Moments (extra "bean" with platform "weixin_circle"): the
 * poster pages and share text of DetailShareSingleActivity.
 */
public class DetailShareActivity extends DetailShareSingleActivity {
}
