/*
 * Holds the title, text, link and picture of one share, in the JSON shape above. The field names
 * equal the JSON keys, which a Gson parse relies on.
 */
package com.norvonix.partner.bean;

/**
 * What to share for a type and platform: {"share":{"title","desc","share_url","pic_url"}}.
 */
public class ShareConfig {

    /**
     * Null when the JSON has no "share" object, so check it before reading.
     */
    private ShareConfigBean share;

    public ShareConfigBean getShare() {
        return share;
    }

    public static class ShareConfigBean {
        private String title;
        private String desc;
        private String share_url;
        private String pic_url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        /**
         * pic_url alone has no setter, so it always keeps the parsed value.
         */
        public String getPic_url() {
            return pic_url;
        }
    }
}
