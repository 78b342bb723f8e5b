/*
 * Holds the category list of a second-level screen as id and name pairs. It has only getters, so
 * it is filled by parsing alone.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * The categories of a second-level category screen: {"results":[{"category_id","category_name"},...]}.
 */
public class CategoryBaokuanBean {

    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * Unlike Category.CategoryBean, this type is not Serializable and names its text
     * category_name.
     */
    public static class ResultsBean {
        private String category_id;
        private String category_name;

        public String getCategory_id() {
            return category_id;
        }

        public String getCategory_name() {
            return category_name;
        }
    }
}
