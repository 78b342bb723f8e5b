/*
 * Holds the partner pitch on its own: the same three parts Income.ResultsBean carries for users
 * who are not partners, in separate classes of the same shape.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * The partner pitch shown to users who are not partners: {"results":{"top_area":{...},"title","comments":[...]}}.
 */
public class NoProxyInfo {

    private ResultsBean results;

    public ResultsBean getResults() {
        return results;
    }

    public static class ResultsBean {
        /**
         * top_area is the banner at the top of the pitch.
         */
        private TopAreaBean top_area;
        private String title;
        private List<CommentsBean> comments;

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
     * The width and height come with the picture as whole numbers. This type does not share a
     * class with Income.TopAreaBean.
     */
    public static class TopAreaBean {
        private String pic_url;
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
     * Each comment has an icon, a name and a text.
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
