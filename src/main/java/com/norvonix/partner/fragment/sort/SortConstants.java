/*
 * Shared request path strings and sort-type keys. The sort keys are the same literal strings
 * SortTabLayout stores on its tabs and sends to listeners, except sales_asc, which no tab uses.
 */
package com.norvonix.partner.fragment.sort;

public interface SortConstants {
    
    // API配置
    String BASE_URL = "http://api.shop.example/api/";
    String ITEMS_PATH = "optemplate/v1/items";
    String DEALS_PATH = "items/list/v1/deals";
    String CATEGORY_PATH = "operation/v1/category/partner";
    String PERSONAL_CENTER_PATH = "weishang/v1/personal_center";
    String ALTER_NICK_PATH = "passport/alter_nick";
    
    // 排序类型
    String SORT_ZONGHE = "zonghe";
    String SORT_SALES_DESC = "sales_desc";
    String SORT_SALES_ASC = "sales_asc";
    String SORT_PRICE_DESC = "price_desc";
    String SORT_PRICE_ASC = "price_asc";
    String SORT_COMMISSION_DESC = "commission_desc";
}
