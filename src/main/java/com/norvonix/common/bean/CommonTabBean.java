/*
 * Plain data for one tab: its label, colour strings and image resources for the normal and clicked
 * looks, whether it is clicked, and two callbacks.
 */
package com.norvonix.common.bean;

import android.view.View;

import com.norvonix.common.view.CommonTab;

/**
 * One tab of CommonTab. The colours must parse with Color.parseColor.
 */
public class CommonTabBean {

    public String text;
    public String text_color;
    public String text_color_clicked;
    public int img_res;
    public int img_res_clicked;
    public boolean isClick;
    public CommonTab.CommonTabClick click;
    public View.OnClickListener listener;
}
