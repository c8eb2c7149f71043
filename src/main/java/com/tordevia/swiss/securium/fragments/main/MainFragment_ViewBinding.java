/*
 * Fills a MainFragment's pager and tabLayout fields by looking up the pager and tabs views in the
 * given source view, each of which must exist with the stated type. unbind leaves both fields set.
 */
package com.tordevia.swiss.securium.fragments.main;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordevia.swiss.securium.R;
import com.google.android.material.tabs.TabLayout;

public final class MainFragment_ViewBinding implements Unbinder {
  public MainFragment_ViewBinding(MainFragment target, View source) {
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
  }

  /** The views stay with the fragment; nothing is held here. */
  @Override
  public void unbind() {
  }
}
