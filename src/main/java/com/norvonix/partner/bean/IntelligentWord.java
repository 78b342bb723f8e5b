/*
 * Holds the suggestions for a search prefix. results is a plain list of strings, the same shape
 * SuggestAdapter.update takes.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * Search suggestions: {"meta":{"code"},"results":["word",...]}.
 */
public class IntelligentWord {

    private MetaBean meta;
    private List<String> results;

    public MetaBean getMeta() {
        return meta;
    }

    public List<String> getResults() {
        return results;
    }

    public static class MetaBean {
        /**
         * code is the status of the answer, set apart from the words themselves.
         */
        private int code;

        public int getCode() {
            return code;
        }
    }
}
