/*
 * Holds the detail of one deal under a single results object. Its fields are public and can be
 * read directly, and small_images alone goes through a getter and a setter.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * A deal's detail: {"results":{"num_iid","jump_type","coupon_info","buy":{"button_title"},"share":{"button_title"},
 * "title","material_desc","small_images",...prices}}.
 */
public class Detail {

    /**
     * This field is public and also has a getter, so callers may use either.
     */
    public ResultsBean results;

    public ResultsBean getResults() {
        return results;
    }

    public static class ResultsBean {
        /**
         * Here num_iid is a long, while the list items keep it as text. Comparing the two needs a
         * conversion.
         */
        public long num_iid;
        /** 0 opens the item page at once; otherwise the coupon link is fetched first. */
        public int jump_type;
        public String coupon_info;
        public ButtonBean buy;
        public ButtonBean share;
        public String title;
        public String material_desc;
        /**
         * The prices are kept as text, just as the server sends them, and are not parsed to
         * numbers.
         */
        public String zk_final_price;
        public String use_quan_price;
        public String zhuan_price;
        /**
         * The images can be replaced through the setter after parsing.
         */
        private List<String> small_images;

        public long getNum_iid() {
            return num_iid;
        }

        public List<String> getSmall_images() {
            return small_images;
        }

        public void setSmall_images(List<String> small_images) {
            this.small_images = small_images;
        }
    }

    public static class ButtonBean {
        /** The buy button's title holds a "(": its label is the text before it. */
        public String button_title;
    }
}
