/*
 * A ViewPager whose touch paging can be switched off. It can also stop a given parent from
 * intercepting a gesture once a touch goes down. scrollable gates both touch handlers, and parent
 * is used only in dispatchTouchEvent.
 */
package com.norvonix.common.view.banner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Bannerviewpage
 */
public class BannerViewPager extends ViewPager {
    private boolean scrollable = true;
    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrollable is false this returns false without calling ViewPager, so swipes never
        // move pages.
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here also keeps the pager from taking gestures away from its children
        // while paging is off.
        return scrollable && super.onInterceptTouchEvent(ev);
    }
    /**
     * 关闭或开始触摸事件
     * @param open true表示响应触摸事件，false表示不响应触摸事件
     */
    public void setScrollable(boolean open) {
        this.scrollable = open;
    }
    private ViewGroup parent;

    /**
     * 设置嵌套的父view，按下时禁止父view拦截触摸事件，取消时恢复
     *
     * @param parent 父view
     */
    public void setNestParent(ViewGroup parent) {
        this.parent = parent;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On down, the parent is told not to intercept for the rest of the gesture. On cancel it
        // may intercept again. Other actions pass through untouched.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                if (parent!=null){
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (parent!=null){
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:break;
        }
        // The event reaches ViewPager in every case, after the parent flag is set.
        return super.dispatchTouchEvent(ev);
    }
}
