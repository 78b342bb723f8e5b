/*
 * Public mutable fields describing a product query, with paging counters and price, sales and
 * commission figures.
 */
package com.norvonix.partner.fragment.sort;

public class SortParams {
    public String keyword;
    public String imageUrl;
    public String categoryId;
    public String sortType;
    public String title;
    public int page;
    public int pageSize;
    public int total;
    public float rate;
    public float commission;
    public int sales;
    public float maxPrice;
    public float minPrice;
}
