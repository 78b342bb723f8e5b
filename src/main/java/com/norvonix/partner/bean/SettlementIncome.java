/*
 * Holds the bill: an account link, a styled summary box and one row per month. The box is drawn
 * from meta.title, whose contents are lines of text that each carry their own font size and
 * colour.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * The bill: {"meta":{"account":{"url","title"},"title":{...}},"results":[{"date","month_total","price","state"},...]}.
 * meta.title styles the summary box: paddings in dp, font sizes in sp, colours as "#rrggbb".
 */
public class SettlementIncome {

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
         * The account link carries its own title and url.
         */
        private AccountBean account;
        private TitleBean title;

        public AccountBean getAccount() {
            return account;
        }

        public TitleBean getTitle() {
            return title;
        }
    }

    public static class AccountBean {
        private String url;
        private String title;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class TitleBean {
        /**
         * The paddings are whole numbers, in dp as the class comment states.
         */
        private int horizontal_padding;
        private int vertical_padding;
        private String background_color;
        /**
         * Each entry is one line of the box, drawn in list order.
         */
        private List<ContentsBean> contents;

        public int getHorizontal_padding() {
            return horizontal_padding;
        }

        public int getVertical_padding() {
            return vertical_padding;
        }

        public String getBackground_color() {
            return background_color;
        }

        public List<ContentsBean> getContents() {
            return contents;
        }
    }

    public static class ContentsBean {
        private String label;
        /**
         * The size is a float, so fractional sp values are kept.
         */
        private float font_size;
        private String font_color;

        public String getLabel() {
            return label;
        }

        public float getFont_size() {
            return font_size;
        }

        public String getFont_color() {
            return font_color;
        }
    }

    /**
     * A bill row holds its date, the month's total, a price and a state, all as text.
     */
    public static class ResultsBean {
        private String date;
        private String month_total;
        private String price;
        private String state;

        public String getDate() {
            return date;
        }

        public String getMonth_total() {
            return month_total;
        }

        public String getPrice() {
            return price;
        }

        public String getState() {
            return state;
        }
    }
}
