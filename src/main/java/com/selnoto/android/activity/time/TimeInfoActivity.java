/*
 * Shows the shared time record of the couple passed in through start: a header with both avatars,
 * their names and a record count, and a three-page pager of task, cost and anniversary fragments
 * under a tab strip. As the pager scrolls, two stacked background images cross-fade between the
 * per-tab images. As the app bar collapses, its tint darkens and the header fades out. The task
 * and cost fragments are captured by the adapter so that any new touch can close their slid-open
 * rows, and so that tapping an avatar can scroll the task list to the top.
 */
package com.selnoto.android.activity.time;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.ui.SlideHorizontalFrameLayout;
import com.selnoto.common.mini.domain.MiniTimeLover;

import java.util.Locale;

public class TimeInfoActivity extends BaseActivity {

    /**
     * Tab indices must match the adapter positions in getItem and getPageTitle and the cases in
     * getTabBackground.
     */
    static final int TAB_TASK = 0;
    static final int TAB_COST = 1;
    static final int TAB_ANNIVERSARY = 2;
    @BindView(R.id.iv_bg_current)
    ImageView currentBgIV;
    @BindView(R.id.iv_bg_next)
    ImageView nextBgIV;
    @BindView(R.id.appbar_layout)
    AppBarLayout appBar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.layout_head)
    ViewGroup headView;
    @BindView(R.id.iv_avatar_l)
    AvatarImageView avatarLeftIV;
    @BindView(R.id.iv_avatar_r)
    AvatarImageView avatarRightIV;
    @BindView(R.id.tv_name)
    TextView nameTV;
    @BindView(R.id.tv_description)
    TextView descriptionTV;
    @BindView(R.id.tab)
    PagerTabView tabView;
    @BindView(R.id.pager)
    ViewPager pager;
    /**
     * Read once from the intent in setupContent; the adapter hands it to every page fragment.
     */
    private MiniTimeLover lover;
    /**
     * These stay null until the adapter creates or restores the fragment, so every use checks for
     * null first.
     */
    private TimeInfoTaskFragment taskFragment;
    private TimeInfoCostFragment costFragment;

    /**
     * The extra key "lover" must match the one read in setupContent, which dereferences the value
     * without a null check, so a non-null lover is required.
     */
    public static void start(Activity activity, MiniTimeLover lover) {
        Intent intent = new Intent(activity, TimeInfoActivity.class);
        intent.putExtra("lover", lover);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before binding, and binding must come before setupContent,
        // which uses the bound views.
        setContentView(R.layout.activity_time_info);
        ButterKnife.bind(this);
        setupContent();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Close any slid-open list items as soon as a new touch starts
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fragment may not exist yet if the pager has not created it.
                if (taskFragment != null) {
                    resetSlideLayouts(taskFragment.getRecycler());
                }
                if (costFragment != null) {
                    resetSlideLayouts(costFragment.getRecycler());
                }
                break;
        }
        // The touch is still passed on normally, so closing rows never consumes the gesture.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only the RecyclerView's current child views are checked, which are the attached rows; rows
     * that are not SlideHorizontalFrameLayout, or are not open on the left, are left alone.
     */
    public void resetSlideLayouts(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (recyclerView.getChildAt(i) instanceof SlideHorizontalFrameLayout) {
                SlideHorizontalFrameLayout slideHorizontalFrameLayout = (SlideHorizontalFrameLayout) recyclerView.getChildAt(i);
                if (slideHorizontalFrameLayout.isLeftOpen()) {
                    slideHorizontalFrameLayout.animateToZero();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Both avatars share this handler; it acts only while the task page is the visible one, so
     * taps on other tabs do nothing.
     */
    @OnClick({R.id.iv_avatar_l, R.id.iv_avatar_r})
    public void timeTaskListSmoothToTop(View view) {
        if (taskFragment != null && taskFragment.getUserVisibleHint()) {
            taskFragment.scrollToTop();
        }
    }

    private void setupContent() {
        lover = (MiniTimeLover) getIntent().getSerializableExtra("lover");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up indicator is set only if an action bar exists after installing the toolbar.
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_white);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // An empty title keeps the toolbar from showing a default title over the header.
        setTitle("");

        appBar.addOnOffsetChangedListener(new AppBarOffsetListener());
        avatarLeftIV.setAvatarUri(lover.getCustomerHeadImageFileName());
        avatarRightIV.setAvatarUri(lover.getCustomerLoverHeadImageFileName());
        String loverName = lover.getCustomerLoverName();
        // A non-empty remark replaces the lover's own name in the header.
        if(!TextUtils.isEmpty(lover.getLoverRemark())){
            loverName = lover.getLoverRemark();
        }
        nameTV.setText(String.format("%s 与 %s", lover.getCustomerName(), loverName));
        // Locale.CHINA fixes the digit formatting of the record count.
        descriptionTV.setText(String.format(Locale.CHINA, "一起记录了%d条时光", lover.getRecordCount()));

        TimePagerAdapter pagerAdapter = new TimePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PagerPageChangeListener());
        // A limit of 3 covers both neighbours of any of the three pages, so all fragments stay
        // alive and their references stay valid.
        pager.setOffscreenPageLimit(3);
        tabView.setupWithViewPager(pager);

    }

    /**
     * Returns null for any position outside 0 to 2.
     */
    private Drawable getTabBackground(int position) {
        Drawable drawable = null;
        switch (position) {
            case TAB_TASK:
                drawable = getResources().getDrawable(R.drawable.time_info_task_bg);
                break;
            case TAB_COST:
                drawable = getResources().getDrawable(R.drawable.time_info_cost_bg);
                break;
            case TAB_ANNIVERSARY:
                drawable = getResources().getDrawable(R.drawable.time_info_anniversary_bg);
                break;
        }
        return drawable;
    }

    /**
     * Lets code holding this activity relabel a tab, for example when a count changes.
     */
    void updateTabTitle(int position, String title) {
        tabView.setTabTitle(position, title);
    }

    private class PagerPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * targetPosition follows onPageSelected, while lastPosition only catches up when scrolling
         * goes idle; they differ while the pager settles toward a newly selected page.
         */
        private int targetPosition = 0;
        private int lastPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            float newPosition = position + positionOffset;
            Log.d("onPageScrolled", "position = " + position + " positionOffset = " + positionOffset + " positionOffsetPixels = " + positionOffsetPixels + " targetPosition = " + targetPosition + " lastPosition = " + lastPosition);
            // Cross-fade the header background between the page images
            if (targetPosition != lastPosition) {
                // Fraction of the way from the old page to the target. For example, with last 0,
                // target 2 and a scroll position of 1.0, alpha is 1.0 / 2 = 0.5.
                float alpha = (newPosition - lastPosition) / (targetPosition - lastPosition);
                currentBgIV.setImageDrawable(getTabBackground(lastPosition));
                nextBgIV.setImageDrawable(getTabBackground(targetPosition));
                nextBgIV.setAlpha(alpha);
            } else {
                currentBgIV.setImageDrawable(getTabBackground(lastPosition));
                // Before a page is selected, the drag direction decides the neighbour. Dragging
                // forward from 0 with offset 0.3 shows tab 1 at alpha 0.3. Dragging back from 1
                // reports position 0 with offset 0.7, so tab 0 is shown at alpha 0.3.
                if (newPosition >= lastPosition) {
                    Log.d("onPageScrolled", "currentPosition >= lastPosition");
                    nextBgIV.setImageDrawable(getTabBackground(position + 1));
                    nextBgIV.setAlpha(positionOffset);
                } else {
                    Log.d("onPageScrolled", "currentPosition < lastPosition");
                    nextBgIV.setImageDrawable(getTabBackground(position));
                    nextBgIV.setAlpha(1 - positionOffset);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("onPageScrolled", "onPageSelected");
            targetPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    Log.d("onPageScrolled", "SCROLL_STATE_IDLE");
                    // Once scrolling stops, the target image becomes the base and the overlay is
                    // hidden, so the next scroll starts from a consistent state.
                    currentBgIV.setImageDrawable(getTabBackground(targetPosition));
                    nextBgIV.setAlpha(0.f);
                    lastPosition = targetPosition;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    Log.d("onPageScrolled", "SCROLL_STATE_DRAGGING");
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    Log.d("onPageScrolled", "SCROLL_STATE_SETTLING");
                    break;
            }
        }
    }

    private class TimePagerAdapter extends FragmentPagerAdapter {

        public TimePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    // The created fragment is also kept in the activity field so touch and avatar
                    // handling can reach it.
                    fragment = taskFragment = TimeInfoTaskFragment.newInstance(lover);
                    break;
                case 1:
                    fragment = costFragment = TimeInfoCostFragment.newInstance(lover);
                    break;
                case 2:
                    fragment = TimeInfoAnniversaryFragment.newInstance(lover);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * FragmentPagerAdapter can return fragments restored by the FragmentManager without
         * calling getItem, so the fields are refreshed here to point at the fragment actually
         * shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof TimeInfoTaskFragment) {
                taskFragment = (TimeInfoTaskFragment) item;
            } else if (item instanceof TimeInfoCostFragment) {
                costFragment = (TimeInfoCostFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = "事项 " + lover.getTaskCount();
                    break;
                case 1:
                    // The total is divided by 100 using whole-number division, then shown in
                    // thousands past 999. For example, 250000 gives 2500, which appears as "2K+",
                    // while 99900 gives 999, which appears as is.
                    long cost = lover.getTotalCost() / 100;
                    if (cost >= 1000) {
                        title = "消费 " + cost / 1000 + "K+";
                    } else {
                        title = "消费 " + cost;
                    }
                    break;
                case 2:
                    title = "纪念日 " + lover.getAnniversaryCount();
                    break;
            }
            return title;
        }
    }

    private class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

        final int startColor = Color.parseColor("#30000000");

        final int endColor = Color.parseColor("#b2000000");

        ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            Log.d("onOffsetChanged", "verticalOffset = " + verticalOffset);
            // The fraction runs from 0 when the bar is fully expanded to 1 when it is fully
            // collapsed. The tint moves from startColor to endColor, and the header goes from
            // opaque to invisible.
            float fraction = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
            appBarLayout.setBackgroundColor((int) argbEvaluator.evaluate(fraction, startColor, endColor));
            headView.setAlpha(1 - fraction);
        }
    }

}
