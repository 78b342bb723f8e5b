/*
 * Carries a share request's kind and, only for a detail share, the deal that is shared.
 */
package com.norvonix.partner.bean;

/**
 * What to share: type is "app", "vip", "partner" or "detail"; dealBean is the deal for "detail".
 */
public class ShareBean {

    public String type;
    public Detail.ResultsBean dealBean;
}
