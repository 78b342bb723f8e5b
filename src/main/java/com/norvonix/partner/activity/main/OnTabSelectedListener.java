/*
 * Callback that NavigatorBar uses to report a newly clicked tab index.
 */
package com.norvonix.partner.activity.main;

/**
 * Tab选中监听
 */
public interface OnTabSelectedListener {
    void onTabSelected(int index);
}
