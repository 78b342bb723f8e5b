package com.norvonix.partner.bean;

/**
 * Answer to setting the payout account: {"meta":{"code","msg"},"results":{"title"}}. meta.code 0 means set.
 */
public class ZfbAccount extends VerifyCode {
}
