/*
 * Reads a link-shortening answer. Check meta for null, then meta.code for 0, before taking
 * results.url.
 */
package com.norvonix.partner.bean;

/**
 * A shortened link: {"meta":{"code"},"results":{"url"}}. meta.code 0 means shortened.
 */
public class ShortUrlBean {

    public MetaBean meta;
    public ResultsBean results;

    public static class MetaBean {
        public int code;
    }

    public static class ResultsBean {
        public String url;
    }
}
