/*
 * Reads a verify-code answer. Tpwd reuses its MetaBean, and ZfbAccount reuses the whole class, for
 * the same meta shape.
 */
package com.norvonix.partner.bean;

/**
 * Answer to a verify-code request: {"meta":{"code","msg"},"results":{"title"}}. meta.code 1 means failure.
 */
public class VerifyCode {

    private MetaBean meta;
    private ResultsBean results;

    public MetaBean getMeta() {
        return meta;
    }

    public ResultsBean getResults() {
        return results;
    }

    /**
     * The code's meaning depends on the answer: 1 means failure here, while for ZfbAccount 0 means
     * the account was set.
     */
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
