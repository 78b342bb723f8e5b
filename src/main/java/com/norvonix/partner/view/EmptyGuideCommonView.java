/*
 * Empty-state placeholder with an image and a text line. It starts INVISIBLE, setEmptyType fills
 * in no-data or no-network content and returns this for chaining, and show(true) defers making it
 * visible to a posted Runnable that first binds it to its parent through EmptyViewBinder.
 */
package com.norvonix.partner.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.util.EmptyViewBinder;

public class EmptyGuideCommonView extends RelativeLayout{

    public static int TYPE_NO_DATA = 0;
    public static int TYPE_NO_NET = 1;

    private ImageView emptyImage;
    private TextView emptyText;

    public EmptyGuideCommonView(Context context) {
        super(context);
        initView(context);
    }

    public EmptyGuideCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyGuideCommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_common_empty, this);
        emptyImage = findViewById(R.id.empty_iv);
        emptyText = findViewById(R.id.empty_tv);
        // INVISIBLE keeps the view's layout space, unlike GONE.
        setVisibility(INVISIBLE);
    }

    /**
     * Any type other than these two values leaves the current image and text unchanged.
     */
    public EmptyGuideCommonView setEmptyType(int type){
        if (type == TYPE_NO_DATA){
            emptyImage.setImageResource(R.drawable.empty_no_data);
            emptyText.setText("暂无相关数据");
        } else if (type == TYPE_NO_NET){
            emptyImage.setImageResource(R.drawable.empty_no_net);
            emptyText.setText("网络异常，请稍后再试");
        }
        return this;
    }

    /**
     * Hiding is immediate but showing is deferred. A show(false) right after show(true) is
     * therefore undone when the posted Runnable runs.
     */
    public void show(boolean show){
        if (show) {
            showAfterLayout();
        } else {
            setVisibility(INVISIBLE);
        }
    }




    private void showAfterLayout() {
        // new Handler() uses the calling thread's Looper, so this needs a thread with one.
        // getParent() is read only when the Runnable runs, not at call time.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                EmptyViewBinder.bind((ViewGroup)getParent(), EmptyGuideCommonView.this);
                setVisibility(VISIBLE);
            }
        });
    }
}
