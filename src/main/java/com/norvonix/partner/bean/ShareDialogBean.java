/*
 * Gathers one share's texts, link, deal prices and pictures in a Serializable bean, so that it can
 * ride in an Intent extra to the share screens.
 */
package com.norvonix.partner.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The share sheet's data, handed on to the share screens in extra "bean".
 */
public class ShareDialogBean implements Serializable {

    /** "app", "vip", "partner" or "detail". */
    public String type;
    /** The platform the share screen shares to, e.g. "weixin" or "weixin_circle". */
    public String platform;
    public String title;
    public String content;
    public String shareUrl;
    public String num_iid;
    public String deal_title;
    /** The deal text; "%tpwd%" stands for deal_tpwd. */
    public String deal_desc;
    public String deal_tpwd;
    /**
     * Must be a Serializable list, such as an ArrayList, at run time, or writing the bean into the
     * extra fails.
     */
    public List<String> imgUrl;
    public String zk_final_price;
    public String use_quan_price;
    public String zhuan_price;
}
