/*
 * A title bar that inflates its own layout holding a back button, a title and an underline. By
 * default the back button closes the hosting Activity. setBackClickListener replaces that handler,
 * and the two setters change the title text and whether the underline shows.
 */
package com.norvonix.common.view.banner;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.common.R;

/**
 * 通用NavigationBar
 */
public class CommonNavigationBar extends LinearLayout {

    private Context mContext;

    private ImageView mBack;
    private TextView mTitle;
    private View mLine;


    public CommonNavigationBar(Context context) {
        // Both shorter constructors chain to the three-argument one, so inflation and listener
        // setup happen exactly once.
        this(context, null, -1);
    }

    public CommonNavigationBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CommonNavigationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before initView because both inflation and the default back handler use this
        // context.
        this.mContext = context;
        initView();
        initListener();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_common_navigation_bar, this);
        mBack = findViewById(R.id.common_navigation_bar_back);
        mTitle = findViewById(R.id.common_navigation_bar_title);
        mLine = findViewById(R.id.common_navigation_bar_line);
    }

    private void initListener() {
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when the context is an Activity. With any other context the click
                // does nothing.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
    }

    /**
     * 设置自定义的后退点击
     * @param listener 自定义的后退点击
     */
    public void setBackClickListener(@Nullable OnClickListener listener) {
        // Replaces the default finish handler. Passing null removes it, so the button no longer
        // closes the screen.
        mBack.setOnClickListener(listener);
    }

    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitle(@NonNull String title) {
        mTitle.setText(title);
    }

    /**
     * 设置是否显示下面的下划线
     * @param show 是否显示
     */
    public void setIsShowLine(boolean show) {
        // GONE also gives up the underline's space in the layout, unlike INVISIBLE.
        mLine.setVisibility(show ? VISIBLE : GONE);
    }

}
