/*
 * Base activity that places every content view in the window's content frame, optionally below an
 * inflated title layout. It also provides helpers for the title, the back icon, the left and right
 * title slots, and a reused loading dialog. Both setContentView overloads go through
 * attachContent, which reads fullScreen and titleLayoutId at call time, so these must be set
 * before the content is attached. The static front field tracks the resumed activity, and a
 * clipboard watcher is driven through resume, pause and destroy.
 */
package com.norvonix.partner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.partner.fragment.sort.AppUtils2;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.util.ClipboardWatcher;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.view.LoadingDialog;

/**
 * Base activity with a shared title bar and loading dialog
 */
public class BaseActivity extends FragmentActivity {

    protected FrameLayout contentFrame;
    protected LayoutInflater layoutInflater;
    /**
     * -1 means attachContent falls back to R.layout.title_base.
     */
    protected int titleLayoutId = -1;
    /**
     * While true, no title layout is inflated and the content gets no top margin.
     */
    protected boolean fullScreen = true;
    private LoadingDialog loadingDialog;
    private ClipboardWatcher clipboardWatcher = null;
    /** The screen in front, or null: a clicked push opens its link from it. */
    static BaseActivity front;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.layoutInflater = LayoutInflater.from(this);
        // The system content frame; attachContent adds the title layout and the content into it.
        this.contentFrame = findViewById(android.R.id.content);

        DisplayUtils.init(this);

        // tracker for clipboard
        clipboardWatcher = ClipboardWatcher.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null root, so the layout's own root params are dropped and replaced by
        // the ones attachContent builds.
        View v = layoutInflater.inflate(layoutResID, null);
        attachContent(v);
    }

    @Override
    public void setContentView(View view) {
        attachContent(view);
    }

    /**
     * The chosen title layout appears only if fullScreen is already false, because attachContent
     * inflates a title only in that case.
     */
    protected void setContentViewWithTitleLayout(int layoutResID, int titleLayoutId) {
        this.titleLayoutId = titleLayoutId;
        this.setContentView(layoutResID);
    }

    protected void setFullScreenContentView(int layoutResID, boolean fullScreen) {
        this.fullScreen = fullScreen;
        this.setContentView(layoutResID);
    }

    public void onBackButtonClicked(View v) {
        finish();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title_label lookup needs an inflated title layout. With fullScreen true it finds no
        // view and the setText call fails.
        super.setTitle(title);
        ((TextView) findViewById(R.id.title_label)).setText(title);
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string and goes through the CharSequence overload, so both the window title
        // and the label change.
        setTitle(getString(resId));
    }

    protected void setBackIcon(int resId) {
        ImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setImageResource(resId);

        // The cast requires btn_back's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // 30dp converted for the screen, for example 90px at a density of 3.0.
        params.leftMargin = dpToPx(30);

        backBtn.setLayoutParams(params);
    }

    /**
     * 展示loading
     */
    public void showLoadingDialog() {
        // The dialog is created once and reused. Any exception while creating or showing it is
        // swallowed, so callers never see a failure.
        try{
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {

        }

    }

    /**
     * 关闭loading
     */
    public void dismissLoadingDialog() {
        // Safe to call when no dialog was ever shown, because of the null and isShowing checks.
        try{
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    protected void setRightViewVisible(boolean visible) {
        View rightView = findViewById(R.id.right_view);
        rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void addRightTextFromRes(int id) {
        // Uses the brown text color resource for text taken from a string resource.
        addRightText(getString(id),getResources().getColor(R.color.text_color_brown));
    }

    protected void addRightText(String text, int color) {
        TextView txt = AppUtils2.createTextView(this, text, color, 14f);
        txt.setGravity(Gravity.CENTER);
        // Each text button is 48dp wide and fills the right slot's height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(48), RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // prepareRightView empties the slot first, so each call replaces what an earlier call
        // added.
        prepareRightView().addView(txt, lp);
    }

    /**
     * Called when the right slot is clicked. Does nothing unless a subclass overrides it.
     */
    protected void onRightClick() {

    }

    /**
     * Called when the left slot is clicked. Does nothing unless a subclass overrides it.
     */
    protected void onLeftClick() {

    }

    protected void addRightImage(int id) {
        ImageView img = new ImageView(this);
        img.setImageResource(id);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        prepareRightView().addView(img, lp);
    }

    protected void addLeftImage(int id) {
        ImageView img = new ImageView(this);
        img.setImageResource(id);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        prepareLeftView().addView(img, lp);
    }

    /**
     * Each call removes the slot's children, shows the slot and binds its click to onRightClick,
     * so the slot holds only the latest item.
     */
    private RelativeLayout prepareRightView() {
        RelativeLayout rightView = findViewById(R.id.right_view);
        rightView.removeAllViews();
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        return rightView;
    }

    /**
     * Same as prepareRightView, for the left slot and onLeftClick.
     */
    private RelativeLayout prepareLeftView() {
        RelativeLayout leftView = findViewById(R.id.left_view);
        leftView.removeAllViews();
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        return leftView;
    }

    private void attachContent(View v) {
        contentFrame.setBackgroundColor(getResources().getColor(R.color.background));
        if (!fullScreen) {
            // A custom titleLayoutId wins. Otherwise the default title_base layout is used.
            int titleResId = titleLayoutId == -1 ? R.layout.title_base : titleLayoutId;
            layoutInflater.inflate(titleResId, contentFrame);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        // Without full screen the content starts 48dp down, leaving that strip for the title
        // layout.
        lp.topMargin = fullScreen ? 0 : dpToPx(48);

        contentFrame.addView(v, lp);
    }

    protected int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts using the screen density; for example 48dp at density 2.0 gives 96, and the
        // cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    protected void onResume() {
        super.onResume();
        // front is set on resume and cleared on pause only if it still points here. This keeps an
        // activity that pauses after another has resumed from wiping the newer value.
        front = this;
        clipboardWatcher.onResume(this);
        // The clipboard is checked on every return to the foreground.
        clipboardWatcher.checkClipboard();
    }

    protected void onPause() {
        super.onPause();
        if (front == this) {
            front = null;
        }
        clipboardWatcher.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        clipboardWatcher.onStop(this);
    }

    public Context getActivityContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the loading dialog shows finishes the whole activity rather than only closing
        // the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog != null && loadingDialog.isShowing()) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each registerEventBus call should be paired with unregisterEventBus before the activity goes
     * away.
     */
    protected void registerEventBus() {
        EventBus.getInstance().register(this);
    }

    protected void unregisterEventBus() {
        EventBus.getInstance().unregister(this);
    }
}
