/*
 * Shows a swipeable set of demo photos, each page stacking an original image under its retouched
 * version, and lets the user compare them by holding a finger on the contrast view. start() packs
 * the order, demo list and a start/close flag into the intent; initViews reads them back and wires
 * the pager adapter, page listener and touch listener. The page listener keeps the title, the
 * furthest page reached and the swipe count up to date, and onDestroy reports those counts.
 * finish() records in shared preferences that the demo was read for this order, and both visible
 * buttons end the screen through it.
 */
package com.selnoto.android.activity.select;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.adapter.ViewPagerAdapter;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.ui.SelectNetworkDraweeView;
import com.selnoto.common.mini.domain.MiniFineFixDemo;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

import java.util.ArrayList;
import java.util.List;

public class SelectFineFixDemoActivity extends BaseActivity {

    /**
     * Read from the intent in initViews; its id keys the preference flag written in finish and
     * tags every analytics event, so it must be non-null before any of those run.
     */
    private MiniPhotoFollowOrder order;

    private List<MiniFineFixDemo> demoList;

    /**
     * Starts at 0 because the first page is on screen without an onPageSelected call; it only ever
     * grows, so going back to page 0 after reaching page 3 leaves it at 3.
     */
    private int maxViewedIndex;
    /**
     * Counts every onPageSelected, including returns, so swiping 0→1→0 gives 2.
     */
    private int switchCount;

    private boolean showStartButton;

    private ViewPager pager;
    private TextView titleText;
    private TextView statusText;
    private TextView contrastView;
    private ImageView closeButton;
    private TextView startButton;

    /**
     * The list must be an ArrayList so it can travel as a Serializable extra; the keys here must
     * match the ones initViews reads.
     */
    public static void start(Context context, MiniPhotoFollowOrder order, ArrayList<MiniFineFixDemo> demoList, boolean isStart) {
        Intent intent = new Intent(context, SelectFineFixDemoActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("demoList", demoList);
        intent.putExtra("isStart", isStart);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_fine_fix_demo);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // maxViewedIndex is the highest zero-based page index reached, so the count reported is
        // one more. A user who only saw the first page reports 1.
        EventTracker.onEvent(this, "精修效果示例-浏览照片", "订单ID", "" + order.getId(), "浏览精修示例照数量", "" + (maxViewedIndex + 1), "切换精修示例照片", "" + switchCount);
    }

    @Override
    public void finish() {
        super.finish();
        // The flag key embeds the order id, so order 42 writes read_demo_42; apply() persists it
        // asynchronously, and it is written again on each call to finish.
        SharedPreferences sharedPreferences = getSharedPreferences("select_behavior", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("read_demo_" + order.getId(), true);
        editor.apply();
    }

    /**
     * Only one of these two buttons is visible at a time (see initViews), but both end the screen
     * the same way.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_fine_fix_demo_close:
            case R.id.select_fine_fix_demo_start:
                finish();
                break;
        }
    }

    private void initViews() {
        order = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("order");
        demoList = (List<MiniFineFixDemo>) getIntent().getSerializableExtra("demoList");
        // A missing extra defaults to true, which shows the start button and hides the close icon.
        showStartButton = getIntent().getBooleanExtra("isStart", true);

        pager = (ViewPager) $(R.id.select_fine_fix_demo_pager);
        titleText = (TextView) $(R.id.select_fine_fix_demo_title);
        statusText = (TextView) $(R.id.select_fine_fix_demo_status);
        contrastView = (TextView) $(R.id.select_fine_fix_demo_contrast);
        closeButton = (ImageView) $(R.id.select_fine_fix_demo_close);
        startButton = (TextView) $(R.id.select_fine_fix_demo_start);

        pager.setAdapter(new DemoPagerAdapter());
        pager.addOnPageChangeListener(new PageChangeListener());
        // onPageSelected does not fire for the initial page, so the title is set here; with five
        // demos it reads 1/5.
        titleText.setText(String.format("精修效果示例（%d/%d）", pager.getCurrentItem() + 1, demoList.size()));

        contrastView.setOnTouchListener(new ContrastTouchListener());

        if (showStartButton) {
            closeButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        }
    }

    private class DemoPagerAdapter extends ViewPagerAdapter {

        @Override
        public View createItemView(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.activity_select_fine_fix_demo_item, container, false);
            SelectNetworkDraweeView before = (SelectNetworkDraweeView) view.findViewById(R.id.select_fine_fix_demo_item_before);
            SelectNetworkDraweeView after = (SelectNetworkDraweeView) view.findViewById(R.id.select_fine_fix_demo_item_after);

            before.loadImage(demoList.get(position).getImageUrl());
            before.setIsCoyness(true);

            // 精修后的图以位置为 tag，供对比时查找
            after.loadImage(demoList.get(position).getFineFixImageUrl());
            // The Integer position tag is what ContrastTouchListener passes to findViewWithTag,
            // which matches by equals, so the boxed values compare correctly.
            after.setTag(position);
            after.setIsCoyness(true);

            return view;
        }

        @Override
        public int getCount() {
            return demoList.size();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            titleText.setText(String.format("精修效果示例（%d/%d）", position + 1, demoList.size()));

            // Keeps the maximum, not the latest, so the reported count is the number of distinct
            // leading pages reached.
            if (position > maxViewedIndex) {
                maxViewedIndex = position;
            }

            ++switchCount;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class ContrastTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    statusText.setText("精修后");
                    // The page for the current item may not be attached yet, so the lookup can
                    // return null and is guarded.
                    View afterView = pager.findViewWithTag(pager.getCurrentItem());
                    if (afterView != null) {
                        afterView.setAlpha(1f);
                    }

                    EventTracker.onEvent(SelectFineFixDemoActivity.this, "精修效果示例-对比", "订单ID", "" + order.getId());
                    break;
                // CANCEL is handled like UP so the retouched image does not stay visible when a
                // parent such as the pager takes over the gesture.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    statusText.setText("精修前");
                    afterView = pager.findViewWithTag(pager.getCurrentItem());
                    if (afterView != null) {
                        afterView.setAlpha(0f);
                    }
                    break;
            }
            // Returning true consumes ACTION_DOWN, which is what makes the later UP or CANCEL
            // events reach this listener.
            return true;
        }
    }
}
