/*
 * Reads the "my" tab's rows as groups of title and link pairs, in the order the server sends them.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * The rows of the "my" tab, in groups: {"results":{"sections":[[{"title","url"},...],...]}}.
 */
public class UserCenter {

    private ResultsBean results;

    public ResultsBean getResults() {
        return results;
    }

    public static class ResultsBean {
        /**
         * The outer list holds the groups, and each inner list holds that group's rows. It is null
         * if the JSON has no "sections".
         */
        private List<List<SectionsBean>> sections;

        public List<List<SectionsBean>> getSections() {
            return sections;
        }
    }

    public static class SectionsBean {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
