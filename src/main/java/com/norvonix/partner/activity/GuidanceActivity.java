/*
 * Activity that only calls the base onCreate, with no layout and no behaviour of its own.
 */
package com.norvonix.partner.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norvonix.partner.BaseActivity;

public class GuidanceActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
