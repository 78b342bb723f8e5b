/*
 * Holds one page of income history. Each row has a label, a value and its own breakdown into
 * commissions.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * One page of income history: {"results":[{"label","value","commissions":[{"label","value"},...]},...]}.
 */
public class IncomeHis {

    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String label;
        private String value;
        /**
         * The breakdown of one row, listed under its label and value.
         */
        private List<CommissionsBean> commissions;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public List<CommissionsBean> getCommissions() {
            return commissions;
        }
    }

    /**
     * This type has the same fields as Income.CommissionsBean but is a separate class.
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
}
