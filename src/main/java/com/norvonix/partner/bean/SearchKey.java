/*
 * Holds the keyword the server found in a clipboard text.
 */
package com.norvonix.partner.bean;

/**
 * The search keyword found in a clipboard text: {"results":{"keyword"}}.
 */
public class SearchKey {

    private ResultsBean results;

    public ResultsBean getResults() {
        return results;
    }

    public static class ResultsBean {
        private String keyword;

        public String getKeyword() {
            return keyword;
        }
    }
}
