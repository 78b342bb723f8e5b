package com.norvonix.partner.bean;

/**
 * An item's share code: {"meta":{"code","msg"},"results":"code text"}.
 */
public class Tpwd {

    private MetaBean meta;
    private String results;

    public MetaBean getMeta() {
        return meta;
    }

    public String getResults() {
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
}
