/*
 * Holds one page of the material feed. Each item bundles the text to share, its images and the
 * prices, and meta.has_next says whether to ask for more.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * One page of the material feed: {"meta":{"has_next"},"item_material":[{...}]}.
 */
public class Monents {

    private MetaBean meta;
    private List<ItemMaterialBean> item_material;

    public MetaBean getMeta() {
        return meta;
    }

    public List<ItemMaterialBean> getItem_material() {
        return item_material;
    }

    public static class MetaBean {
        private boolean has_next;

        public boolean isHas_next() {
            return has_next;
        }
    }

    public static class ItemMaterialBean {
        /** A number as text. */
        private String num_iid;
        /**
         * recommend_reason and material_desc are separate texts, apart from desc, the text that is
         * shared.
         */
        private String recommend_reason;
        /** The share text; "%tpwd%" stands for the item's code. */
        private String desc;
        private String material_desc;
        /**
         * The images come as a list of strings, in server order.
         */
        private List<String> image;
        /**
         * url is the link to the item.
         */
        private String url;
        /**
         * The prices are text, and each one is shown as it comes.
         */
        private String zk_final_price;
        private String use_quan_price;
        private String zhuan_price;

        public String getNum_iid() {
            return num_iid;
        }

        public String getRecommend_reason() {
            return recommend_reason;
        }

        public String getDesc() {
            return desc;
        }

        public String getMaterial_desc() {
            return material_desc;
        }

        public List<String> getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public String getZk_final_price() {
            return zk_final_price;
        }

        public String getUse_quan_price() {
            return use_quan_price;
        }

        public String getZhuan_price() {
            return zhuan_price;
        }
    }
}
