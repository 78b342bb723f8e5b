/*
 * Reads a share-code answer whose results is plain text, not an object. Its meta carries
 * VerifyCode's code and msg.
 */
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

    public static class MetaBean extends VerifyCode.MetaBean {
    }
}
