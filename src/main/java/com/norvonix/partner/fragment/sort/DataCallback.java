/*
 * Receives a typed result, a failure message, or loaded deals.
 */
package com.norvonix.partner.fragment.sort;

public interface DataCallback<T> {
    void onData(T data);
    void onFailure(String errorMsg);
    void onDealsLoaded(DealResponse dealResponse);
}
