package com.norvonix.partner.activity;

/**
 * The deal's picture, text and QR (extra "bean"): the same poster as ShareDetailQRActivity, shared to WeChat.
 */
public class ShareTuWenQRActivity extends ShareDetailQRActivity {
}
