/*
 * Holds the income tab in one shape for two kinds of user. Which fields of results are filled
 * depends on meta.is_partner, so a caller should read is_partner first and then only the matching
 * group.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * The income tab: {"meta":{"is_partner"},"results":{...}}. A partner gets the totals, commissions and sections;
 * anyone else the top_area, title and comments of the partner pitch.
 */
public class Income {

    private MetaBean meta;
    private ResultsBean results;

    public MetaBean getMeta() {
        return meta;
    }

    public ResultsBean getResults() {
        return results;
    }

    public static class MetaBean {
        private boolean is_partner;

        public boolean isIs_partner() {
            return is_partner;
        }
    }

    public static class ResultsBean {
        /**
         * Partner fields: identity and the totals below are text and are shown without arithmetic.
         */
        private String identity;
        private String grand_total;
        private String today_total;
        private String month_total;
        /**
         * rule holds the rules text for partners.
         */
        private String rule;
        private List<CommissionsBean> commissions;
        /**
         * The sections come as a list of groups: each inner list is one group of rows, in server
         * order.
         */
        private List<List<SectionsBean>> sections;
        /**
         * Fields for users who are not partners: the pitch banner, its heading and the user
         * comments below it.
         */
        private TopAreaBean top_area;
        private String title;
        private List<CommentsBean> comments;

        public String getIdentity() {
            return identity;
        }

        public String getGrand_total() {
            return grand_total;
        }

        public String getToday_total() {
            return today_total;
        }

        public String getMonth_total() {
            return month_total;
        }

        public String getRule() {
            return rule;
        }

        public List<CommissionsBean> getCommissions() {
            return commissions;
        }

        public List<List<SectionsBean>> getSections() {
            return sections;
        }

        public TopAreaBean getTop_area() {
            return top_area;
        }

        public String getTitle() {
            return title;
        }

        public List<CommentsBean> getComments() {
            return comments;
        }
    }

    /**
     * A commission is one label and value pair.
     */
    public static class CommissionsBean {
        private String label;
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * A row of the partner menu. url is where the row leads.
     */
    public static class SectionsBean {
        private String label;
        private String value;
        private String url;
        /** Set on rows that show a red dot while their key is among the pushed keys. */
        private String push_key;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public String getUrl() {
            return url;
        }

        public String getPush_key() {
            return push_key;
        }
    }

    /**
     * This type has the same fields as NoProxyInfo.TopAreaBean but is a separate class, so neither
     * can be used in place of the other.
     */
    public static class TopAreaBean {
        private String pic_url;
        /**
         * The banner's width and height are given as whole numbers next to its picture.
         */
        private int width;
        private int height;
        private String url;

        public String getPic_url() {
            return pic_url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * This type has the same shape as NoProxyInfo.CommentsBean but does not share that class.
     */
    public static class CommentsBean {
        private String icon;
        private String name;
        private String desc;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }
    }
}
