/*
 * Shows a three-page onboarding guide for the guest management tool, at most once per install
 * unless launched directly. showIfFirstRun checks a flag in the "user_behavior" preferences and
 * starts this activity through launch; onCreate binds the views and runs setupPager, which fills
 * the pager, links the dot indicator and sets the flag. While the user swipes, the page listener
 * swaps the dots for the finish button on the last page, and pressing it closes the screen.
 */
package com.selnoto.android.activity.tool.guest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.adapter.ViewPagerAdapter;
import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;

/**
 * 宾客管理工具新手引导页面
 */
public class ToolGuestGuideActivity extends BaseActivity {

    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.dot_view)
    PagerDotView dotView;
    @BindView(R.id.btn_finish)
    Button finishBtn;

    /**
     * Must equal the length of the three arrays below, because createItemView indexes each of them
     * by pager position.
     */
    private final int pageCount = 3;
    private final int[] guideImages = {R.drawable.guest_guide_0, R.drawable.guest_guide_1, R.drawable.guest_guide_2};
    private final String[] guideTitles = {"快速安排婚礼座位", "便捷管理宾客名单", "一键导出Excel文件"};
    private final String[] guideDescriptions = {"通讯录直接导入宾客，两步完成座位调整","多人协同管理名单，随时随地记录修改","自动生成Excel文档，将其一键发送至微信"};

    /**
     * A missing key reads as false, so a fresh install counts as a first run; returns true only
     * when the guide was started, so the caller can react to it.
     */
    public static boolean showIfFirstRun(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("user_behavior", MODE_PRIVATE);
        boolean firstRun = !preferences.getBoolean("guest_guide", false);
        if (firstRun) {
            launch(activity);
        }
        return firstRun;
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ToolGuestGuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_guest_guide);
        ButterKnife.bind(this);
        setupPager();
    }

    /**
     * Only the finish button id is handled; any other view id falls through and does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                finish();
                break;
        }
    }

    private void setupPager() {
        pager.setAdapter(new GuidePagerAdapter());
        // A limit equal to the page count keeps all three pages alive, so swiping back never
        // re-inflates a page.
        pager.setOffscreenPageLimit(pageCount);
        pager.addOnPageChangeListener(new PageChangeListener());
        dotView.setupWithViewpager(pager);
        // Mark the guide as shown so it is not displayed again
        getSharedPreferences("user_behavior", MODE_PRIVATE).edit().putBoolean("guest_guide", true).apply();
    }

    private class GuidePagerAdapter extends ViewPagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public View createItemView(ViewGroup parentView, int position) {
            // Inflated without attaching; the base adapter is left to add the returned view to the
            // container.
            View view = getLayoutInflater().inflate(R.layout.activity_tool_guest_guide_item, parentView, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
            imageView.setImageResource(guideImages[position]);
            TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
            titleTv.setText(guideTitles[position]);
            TextView descTv = (TextView) view.findViewById(R.id.tv_description);
            descTv.setText(guideDescriptions[position]);
            return view;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With pageCount 3, only position 2 hides the dots and shows the finish button;
            // swiping back to 0 or 1 reverses the swap.
            if (position == pageCount - 1) {
                dotView.setVisibility(View.INVISIBLE);
                finishBtn.setVisibility(View.VISIBLE);
            } else {
                dotView.setVisibility(View.VISIBLE);
                finishBtn.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
