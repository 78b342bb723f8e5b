/*
 * Inflates the discover layout and turns its search field into a button: a tap opens
 * SearchActivity with an empty word.
 */
package com.norvonix.partner.fragment;

import android.view.View;

import com.norvonix.partner.BaseFragment;
import com.norvonix.partner.R;
import com.norvonix.partner.activity.SearchActivity;

/**
 * Tab 1 (找券): the way into search. Its search field opens SearchActivity.
 */
public class DiscoverFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initViews() {
        contentView.findViewById(R.id.discover_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty word, not null, is passed. The click can only come while the view is
                // attached, so getActivity() has a screen.
                SearchActivity.start(getActivity(), "");
            }
        });
    }
}
