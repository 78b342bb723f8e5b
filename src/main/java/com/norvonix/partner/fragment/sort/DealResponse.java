/*
 * Wraps a public, mutable list of deal result entries.
 */
package com.norvonix.partner.fragment.sort;

import com.norvonix.partner.bean.Deal;

import java.util.List;

/**
 * Deal响应数据
 */
public class DealResponse {
    public List<Deal.ResultsBean> results;
}
