/*
 * Shows the shared timeline of a user and their partner: a collapsing header with both avatars,
 * names and a record count, over three swipeable tabs for tasks, costs and anniversaries. The
 * partner record arrives as the "lover" intent extra, is read once in initViews, and is then
 * handed to every tab fragment and used for the tab titles. Two image views behind the header are
 * cross-faded by PageChangeListener as the pager scrolls. BarOffsetListener darkens the app bar
 * and fades the header as it collapses. A touch down anywhere first closes any slide menu left
 * open in the task or cost list.
 */
package com.selnoto.android.ui.time;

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
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.SlideHorizontalFrameLayout;
import com.selnoto.common.mini.domain.MiniTimeLover;

import java.util.Locale;

public class TimeInfoActivity extends BaseActivity {

    /**
     * Tab indexes shared by the adapter, the background lookup and the page-change listener; they
     * must stay 0, 1 and 2 to match getCount.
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
     * Set in initViews before the pager adapter is attached, so getItem and getPageTitle can read
     * it.
     */
    private MiniTimeLover lover;
    /**
     * Null until the pager creates or restores the page; every use checks for null first.
     */
    private TimeInfoTaskFragment taskFragment;
    private TimeInfoCostFragment costFragment;

    /**
     * The extra key "lover" must match the one initViews reads back with getSerializableExtra.
     */
    public static void start(Activity activity, MiniTimeLover item) {
        Intent intent = new Intent(activity, TimeInfoActivity.class);
        intent.putExtra("lover", item);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_info);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any new touch closes slide menus left open in the task and cost lists
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (taskFragment != null) {
                closeOpenSlides(taskFragment.getRecycler());
            }
            if (costFragment != null) {
                closeOpenSlides(costFragment.getRecyclerView());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only rows currently attached as children are checked, so rows scrolled off screen are left
     * as they are.
     */
    public void closeOpenSlides(RecyclerView recyclerView) {
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            if (recyclerView.getChildAt(i) instanceof SlideHorizontalFrameLayout) {
                SlideHorizontalFrameLayout layout = (SlideHorizontalFrameLayout) recyclerView.getChildAt(i);
                if (layout.isRightOpen()) {
                    layout.closeMenu();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both avatars scroll the task list up, but only while its page is the one shown, since the
     * adapter marks only the current page as visible to the user.
     */
    @OnClick({R.id.iv_avatar_l, R.id.iv_avatar_r})
    public void timeTaskListSmoothToTop(View view) {
        if (taskFragment != null && taskFragment.getUserVisibleHint()) {
            taskFragment.scrollToTop();
        }
    }

    private void initViews() {
        lover = (MiniTimeLover) getIntent().getSerializableExtra("lover");

        // The toolbar becomes the action bar, so the home arrow reaches onOptionsItemSelected and
        // ends the activity there.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_white);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        appBar.addOnOffsetChangedListener(new BarOffsetListener());

        avatarLeftIV.setImageUrl(lover.getCustomerHeadImageFileName());
        avatarRightIV.setImageUrl(lover.getCustomerLoverHeadImageFileName());

        String loverName = lover.getCustomerLoverName();
        // A non-empty remark replaces the partner's own name in the header.
        if (!TextUtils.isEmpty(lover.getLoverRemark())) {
            loverName = lover.getLoverRemark();
        }
        nameTV.setText(String.format("%s 与 %s", lover.getCustomerName(), loverName));
        descriptionTV.setText(String.format(Locale.CHINA, "一起记录了%d条时光", lover.getRecordCount()));


        // Keeping three offscreen pages holds all three fragments alive, so their lists and the
        // stored fragment fields stay valid while swiping.
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new PageChangeListener());
        pager.setOffscreenPageLimit(3);
        tabView.setupWithViewPager(pager);
    }

    /**
     * Any position outside 0 to 2 gives null, which clears the image view it is set on.
     */
    private Drawable getTabBackground(int position) {
        switch (position) {
            case TAB_TASK:
                return getResources().getDrawable(R.drawable.time_info_task_bg);
            case TAB_COST:
                return getResources().getDrawable(R.drawable.time_info_cost_bg);
            case TAB_ANNIVERSARY:
                return getResources().getDrawable(R.drawable.time_info_anniversary_bg);
        }
        return null;
    }

    /**
     * Replaces the label of one tab by its index.
     */
    void setTabText(int position, String text) {
        tabView.setTabText(position, text);
    }

    // Cross-fades the header background between the pages' images while scrolling
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * targetPosition is the page the pager is settling toward and lastPosition the page last
         * left idle; they differ only between onPageSelected and the next idle state.
         */
        private int targetPosition = 0;
        private int lastPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            float currentPosition = (float) position + positionOffset;
            Log.d("onPageScrolled", "position = " + position + " positionOffset = " + positionOffset +
                    " positionOffsetPixels = " + positionOffsetPixels + " targetPosition = " +
                    targetPosition + " lastPosition = " + lastPosition);
            // When a selection is pending, the fade runs from the old page to the target. For
            // example, jumping from tab 0 to tab 2 with the pager at 1.0 gives percent (1 - 0) /
            // (2 - 0) = 0.5.
            if (targetPosition != lastPosition) {
                float percent = (currentPosition - lastPosition) / (targetPosition - lastPosition);
                currentBgIV.setImageDrawable(getTabBackground(lastPosition));
                nextBgIV.setImageDrawable(getTabBackground(targetPosition));
                nextBgIV.setAlpha(percent);
            } else {
                currentBgIV.setImageDrawable(getTabBackground(lastPosition));
                if (currentPosition >= (float) lastPosition) {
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
            // Only records the target; the next onPageScrolled calls use it to fade toward that
            // page.
            targetPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // Once scrolling stops, the target image becomes the base layer and the overlay is
                // hidden, so the next scroll starts from a clean state.
                case ViewPager.SCROLL_STATE_IDLE:
                    Log.d("onPageScrolled", "SCROLL_STATE_IDLE");
                    currentBgIV.setImageDrawable(getTabBackground(targetPosition));
                    nextBgIV.setAlpha(0f);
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

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_TASK:
                    taskFragment = TimeInfoTaskFragment.newInstance(lover);
                    return taskFragment;
                case TAB_COST:
                    costFragment = TimeInfoCostFragment.newInstance(lover);
                    return costFragment;
                case TAB_ANNIVERSARY:
                    return TimeInfoAnniversaryFragment.newInstance(lover);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * After the activity is recreated, the adapter reuses fragments the FragmentManager
         * already holds and does not call getItem, so the fragment fields are refreshed here as
         * well.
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
            switch (position) {
                case TAB_TASK:
                    return "事项 " + lover.getTaskCount();
                case TAB_COST:
                    // The cost is divided by 100 and shortened past 1000. For example, 250000
                    // gives 2500, which shows as 2K+. Integer division drops the remainder each
                    // time.
                    long totalCost = lover.getTotalCost() / 100;
                    if (totalCost >= 1000) {
                        return "消费 " + (totalCost / 1000) + "K+";
                    }
                    return "消费 " + totalCost;
                case TAB_ANNIVERSARY:
                    return "纪念日 " + lover.getAnniversaryCount();
            }
            return "";
        }
    }

    private class BarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

        final int startColor = Color.parseColor("#30000000");
        final int endColor = Color.parseColor("#b2000000");
        ArgbEvaluator evaluator = new ArgbEvaluator();

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            Log.d("onOffsetChanged", "verticalOffset = " + verticalOffset);
            // The offset is zero when expanded and minus the total scroll range when collapsed.
            // For example, -150 over a range of 300 gives 0.5, so the bar color is halfway between
            // the two colors and the header is at half opacity.
            float percentage = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
            appBarLayout.setBackgroundColor((Integer) evaluator.evaluate(percentage, startColor, endColor));
            headView.setAlpha(1 - percentage);
        }
    }
}
