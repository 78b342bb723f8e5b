/*
 * Holds the parsed home categories as one list. Each CategoryBean carries the id and title of one
 * category and can be passed whole to that category's page.
 */
package com.norvonix.partner.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The home categories: {"category":[{"category_id","title"},...]}.
 */
public class Category {

    /**
     * The field names match the JSON keys shown above one for one.
     */
    private List<CategoryBean> category;

    public List<CategoryBean> getCategory() {
        return category;
    }

    /**
     * Serializable because a category page gets it in its arguments.
     */
    public static class CategoryBean implements Serializable {
        /**
         * This class has setters as well as getters, so the id and title can be set in code and
         * not only parsed.
         */
        private String category_id;
        private String title;

        public String getCategory_id() {
            return category_id;
        }

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
