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
        private int count;
        private boolean has_next;

        public int getCount() {
            return count;
        }

        public boolean isHas_next() {
            return has_next;
        }
    }

    public static class ResultsBean {
        private String num_iid;
        /** 1 is a Tmall item. */
        private int user_type;
        private String title;
        private String pic_url;
        private String url;
        private String volume;
        private String zk_final_price;
        private String use_quan_price;
        private String coupon_price;
        private String zhuan_price;

        public String getNum_iid() {
            return num_iid;
        }

        public int getUser_type() {
            return user_type;
        }

        public String getTitle() {
            return title;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getUrl() {
            return url;
        }

        public String getVolume() {
            return volume;
        }

        public String getZk_final_price() {
            return zk_final_price;
        }

        public String getUse_quan_price() {
            return use_quan_price;
        }

        public String getCoupon_price() {
            return coupon_price;
        }

        public String getZhuan_price() {
            return zhuan_price;
        }
    }
}
