/*
 * Holds one page of search results. meta.count is the total reported by the server, and has_next
 * is the paging flag.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * One page of search results: {"meta":{"count","has_next"},"results":[{...}]}.
 */
public class SearchResultBean {

    private MetaBean meta;
    private List<ResultsBean> results;

    public MetaBean getMeta() {
        return meta;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class MetaBean {
        /**
         * count is the total number of results reported, not the size of this page.
         */
        private int count;
        private boolean has_next;

        public int getCount() {
            return count;
        }

        public boolean isHas_next() {
            return has_next;
        }
    }

    /**
     * This type inherits equality by num_iid, so merging pages drops repeats.
     */
    public static class ResultsBean extends OptemplateBean.ResultsBean {
    }
}
