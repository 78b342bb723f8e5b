/*
 * Holds one page of an operation template's deals. ResultsBean is the deal item shared by every
 * deal list in the app, and its equality by num_iid lets pages be merged without repeats.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * One page of an operation template's deals: {"meta":{"has_next","pic":{...},"share_url"},"results":[{...}]}.
 */
public class OptemplateBean {

    /**
     * meta holds the paging flag, the optional header picture and the share link.
     */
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
        /** The header picture, or null. */
        private PicBean pic;
        /**
         * share_url is a public field with no getter and is read directly.
         */
        public String share_url;

        public boolean isHas_next() {
            return has_next;
        }

        public PicBean getPic() {
            return pic;
        }
    }

    /**
     * The header picture comes with its width and height in whole numbers.
     */
    public static class PicBean {
        private String pic_url;
        private int width;
        private int height;

        public String getPic_url() {
            return pic_url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Two results are the same deal when their num_iid is, so a page that overlaps the last one adds no
     * duplicates. The deal items of Couponbrand, SearchResultBean and Deal are this class too.
     */
    public static class ResultsBean {
        /**
         * The id is kept as text, and it alone decides equality.
         */
        private String num_iid;
        /** 1 is a Tmall item. */
        private int user_type;
        private String title;
        private String item_description;
        private String pic_url;
        private String url;
        /**
         * The sales count and the prices stay as text, just as they arrive.
         */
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

        public String getItem_description() {
            return item_description;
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

        @Override
        public boolean equals(Object o) {
            // Only num_iid is compared. For example, two results with num_iid "123" are equal even
            // when their titles differ. A result with a null num_iid equals only itself. Since the
            // check is instanceof on this base class, a Deal item and a Couponbrand item with the
            // same id are also equal.
            return this == o || o instanceof ResultsBean && num_iid != null && num_iid.equals(((ResultsBean) o).num_iid);
        }

        @Override
        public int hashCode() {
            // A null id hashes to 0, and equal ids give equal hashes, which hash sets and maps
            // need.
            return num_iid == null ? 0 : num_iid.hashCode();
        }
    }
}
