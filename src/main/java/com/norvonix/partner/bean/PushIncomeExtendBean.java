/*
 * Holds the push keys of income rows that have news. The keys are matched against
 * Income.SectionsBean.push_key to decide which rows get a red dot.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * Push keys of the income rows that have news, kept as JSON in pref "push_extend": {"data":{"push_keys":[...]}}.
 * Also posted on the event bus.
 */
public class PushIncomeExtendBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A row is marked only while its key is in this list.
         */
        private List<String> push_keys;

        public List<String> getPush_keys() {
            return push_keys;
        }
    }
}
