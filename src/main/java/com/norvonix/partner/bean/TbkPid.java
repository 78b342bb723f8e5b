/*
 * Parsed answer holding one coupon link. results is null when the JSON has no "results" object, so
 * check it first.
 */
package com.norvonix.partner.bean;

/**
 * The coupon link of an item for the user's ad id: {"results":{"coupon_click_url"}}.
 */
public class TbkPid {

    private ResultsBean results;

    public ResultsBean getResults() {
        return results;
    }

    public static class ResultsBean {
        private String coupon_click_url;

        public String getCoupon_click_url() {
            return coupon_click_url;
        }
    }
}
