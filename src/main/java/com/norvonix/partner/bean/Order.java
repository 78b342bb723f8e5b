/*
 * Holds one page of orders. Each order carries its date, picture, amounts, where the income came
 * from, and a state label with its own colours.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * One page of orders: {"meta":{"code","has_next"},"results":[{...}]}.
 */
public class Order {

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
         * The status code of the answer sits beside has_next in the same meta.
         */
        private int code;
        private boolean has_next;

        public int getCode() {
            return code;
        }

        public boolean isHas_next() {
            return has_next;
        }
    }

    public static class ResultsBean {
        private String order_id;
        private String order_date;
        private String order_pic;
        private String title;
        /**
         * The payment and commission amounts are text, shown as they come.
         */
        private String payments;
        private String commission;
        private String income_source;
        /**
         * The state label is styled by the server through the colours of the nested type.
         */
        private OrderStateBean order_state;

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_date() {
            return order_date;
        }

        public String getOrder_pic() {
            return order_pic;
        }

        public String getTitle() {
            return title;
        }

        public String getPayments() {
            return payments;
        }

        public String getCommission() {
            return commission;
        }

        public String getIncome_source() {
            return income_source;
        }

        public OrderStateBean getOrder_state() {
            return order_state;
        }
    }

    public static class OrderStateBean {
        private String title;
        /** Colours as "#rrggbb". */
        private String text_color;
        private String bg_color;

        public String getTitle() {
            return title;
        }

        public String getText_color() {
            return text_color;
        }

        public String getBg_color() {
            return bg_color;
        }
    }
}
