package com.selnoto.android.component;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages leaving to the left fade out in place; pages entering from the right stay opaque but are
 * pinned in place too.
 */
public class FadePageTransformer implements ViewPager.PageTransformer {
  @Override
  public void transformPage(View view, float position) {
    int pageWidth = view.getWidth();

    if (position < -1) { // [-Infinity,-1)
      // This page is way off-screen to the left.
      view.setAlpha(0);

    } else if (position <= 0) { // [-1,0]
      // Fade the page out while keeping it in place
      view.setAlpha(1 + position);
      // Translating by the page width times -position cancels the pager's scroll, so the page does
      // not move.
      view.setTranslationX(pageWidth * -position);

    } else if (position <= 1) { // (0,1]
      // Keep the page fully visible and in place
      view.setAlpha(1);
      view.setTranslationX(pageWidth * -position);

    } else { // (1,+Infinity]
      // This page is way off-screen to the right.
      view.setAlpha(0);
    }
  }
}
