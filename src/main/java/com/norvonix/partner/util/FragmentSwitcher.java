package com.norvonix.partner.util;

import android.support.v4.app.FragmentManager;

import com.norvonix.partner.BaseFragment;

/**
 * Fragment切换器
 */
public class FragmentSwitcher {
  private void switchFragment(FragmentManager fm, BaseFragment origin, BaseFragment target,
      int containerId) {
    if (origin != target) {
      if (target.isAdded()) {
        fm.beginTransaction().show(target).hide(origin).commitAllowingStateLoss();
      } else {
        fm.beginTransaction()
            .add(containerId, target)
            .hide(origin)
            .commitAllowingStateLoss();
      }
    }
  }
}
