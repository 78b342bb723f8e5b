/*
 * Keeps one inflated view per fragment instance across view re-creation. It also turns three
 * separate visibility signals into one onPageVisible callback: resume, show/hide, and the pager's
 * user-visible hint. A seen flag lets resume fire it only the first time. One lazily created
 * loading dialog is shared by showLoading and hideLoading.
 */
package com.norvonix.partner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvonix.partner.view.LoadingDialog;

/**
 * Base of the app's fragments: inflates getLayoutId() into contentView once and runs initViews on
 * it, and calls onPageVisible each time the fragment comes into view: first shown, shown again by
 * a tab switch (show/hide), or swiped to as a pager page.
 */
public abstract class BaseFragment extends Fragment {

    protected View contentView;
    private LoadingDialog loadingDialog;
    /**
     * Set by the first pageVisible; it only stops onResume from firing again, so returning from
     * another activity does not repeat the call, while showing and swiping still do.
     */
    private boolean seen;

    protected abstract int getLayoutId();

    /** Finds and fills the views of contentView. */
    protected abstract void initViews();

    /** The fragment has come into view. */
    public void onPageVisible() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A pager may drop the view and ask again; the same view comes back with its state.
        if (contentView == null) {
            // contentView is never cleared, so initViews runs once per fragment instance.
            contentView = inflater.inflate(getLayoutId(), container, false);
            initViews();
        } else if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        // A view can have only one parent, so the reused view is detached from the old one before
        // the new container adds it.
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pager page built off screen has its hint false here and waits for setUserVisibleHint;
        // a hidden tab waits for onHiddenChanged.
        if (!seen && !isHidden() && getUserVisibleHint()) {
            pageVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            pageVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is resumed, as for a page the pager has just
        // created; onResume then makes the first call.
        if (isVisibleToUser && isResumed() && !isHidden()) {
            pageVisible();
        }
    }

    private void pageVisible() {
        seen = true;
        onPageVisible();
    }

    protected void showLoading() {
        // Created on first use with the current context and reused after that.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
