/*
 * Holds one page of partners or friends. Both lists share this shape, and has_next says whether
 * more pages exist.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * One page of the user's partners or friends: {"meta":{"has_next"},"results":[{"title","date_info","avatar"},...]}.
 */
public class MyVip {

    private MetaBean meta;
    private List<ResultsBean> results;

    public MetaBean getMeta() {
        return meta;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class MetaBean {
        private boolean has_next;

        public boolean isHas_next() {
            return has_next;
        }
    }

    /**
     * Each row holds a title, a date line and an avatar, all as text. The date is kept as display
     * text, not parsed.
     */
    public static class ResultsBean {
        private String title;
        private String date_info;
        private String avatar;

        public String getTitle() {
            return title;
        }

        public String getDate_info() {
            return date_info;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
