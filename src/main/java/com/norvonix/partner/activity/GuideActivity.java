/*
 * Guide screen on top of BaseGuideActivity: it supplies four pages that all use one layout and
 * differ only in background drawable. When its onGuideFinished hook runs, it opens MainActivity
 * and closes itself. startGuide launches it from a Context.
 */
package com.norvonix.partner.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.norvonix.partner.R;
import com.norvonix.partner.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide页
 */

public class GuideActivity extends BaseGuideActivity {

    public static void startGuide(Context context) {
        Intent i = new Intent();
        i.setClass(context, GuideActivity.class);
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context passed in should be an Activity.
        context.startActivity(i);
    }

    @Override
    protected List<View> createGuidePages() {
        View page0;

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the page is not attached here and the layout root's
        // params are not applied.
        page0 = inflater.inflate(R.layout.layout_guide_page, null);
        page0.findViewById(R.id.page).setBackgroundResource(R.drawable.bg_guide_0);
        View page1 = inflater.inflate(R.layout.layout_guide_page, null);
        page1.findViewById(R.id.page).setBackgroundResource(R.drawable.bg_guide_1);
        View page2 = inflater.inflate(R.layout.layout_guide_page, null);
        page2.findViewById(R.id.page).setBackgroundResource(R.drawable.bg_guide_2);
        View page3 = inflater.inflate(R.layout.layout_guide_page, null);
        page3.findViewById(R.id.page).setBackgroundResource(R.drawable.bg_guide_3);

        // The order of this list is the order the pages are shown in.
        ArrayList<View> pageViews = new ArrayList<>();
        pageViews.add(page0);
        pageViews.add(page1);
        pageViews.add(page2);
        pageViews.add(page3);

        return pageViews;
    }

    @Override
    protected void onGuideFinished() {
            MainActivity.start(getActivityContext());

            // Finishing after starting MainActivity takes the guide off the back stack, so Back
            // does not return to it.
            finish();
    }
}
