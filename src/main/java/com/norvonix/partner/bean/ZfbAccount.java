package com.norvonix.partner.bean;

/**
 * Answer to setting the payout account: {"meta":{"code","msg"},"results":{"title"}}. meta.code 0 means set.
 */
public class ZfbAccount {

    private MetaBean meta;
    private ResultsBean results;

    public MetaBean getMeta() {
        return meta;
    }

    public ResultsBean getResults() {
        return results;
    }

    public static class MetaBean {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class ResultsBean {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
