/*
 * Holds one page of brand coupons. meta.has_next says whether another page can be asked for.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * One page of a category's brand coupons: {"meta":{"has_next"},"results":[{...}]}.
 */
public class Couponbrand {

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
     * This type adds nothing to OptemplateBean.ResultsBean, so its items compare by num_iid like
     * every other deal item.
     */
    public static class ResultsBean extends OptemplateBean.ResultsBean {
    }
}
