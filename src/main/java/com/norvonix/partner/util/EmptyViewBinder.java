/*
 * Gives an empty placeholder view the height left in its container, so it can center in the free
 * space.
 */
package com.norvonix.partner.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class EmptyViewBinder {

    /**
     * Sizes the empty view to fill the container's height below the empty view's own top (a list's
     * headers stay above it), so the placeholder shows in the middle of the free space.
     */
    public static void bind(ViewGroup container, View emptyView) {
        // A container not yet laid out has height 0, so nothing changes until it has a real
        // height.
        if (container == null || emptyView == null || container.getHeight() <= 0) return;
        // getTop counts only when the empty view sits directly in the container; otherwise the
        // whole height is used.
        int top = emptyView.getParent() == container ? Math.max(emptyView.getTop(), 0) : 0;
        // Example: a container 800 high with 20 bottom padding and the view's top at 300 leaves
        // 480.
        int height = container.getHeight() - container.getPaddingBottom() - top;
        if (height <= 0) return;
        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
        if (lp == null) {
            // Children of a list get AbsListView params; other containers get plain ones.
            lp = container instanceof AbsListView
                    ? new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        // Params are set only on a change, so repeated binds with the same height don't ask for a
        // new layout.
        if (lp.height != height) {
            lp.height = height;
            emptyView.setLayoutParams(lp);
        }
    }
}
