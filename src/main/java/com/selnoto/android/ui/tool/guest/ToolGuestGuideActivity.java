/*
 * Shows a three-page swipeable guide, each page with an image, a title and a description, and
 * swaps the page dots for a finish button on the last page. showIfFirstTime opens the guide only
 * while the "guest_guide" flag in the "user_behavior" preferences is unset, and start opens it
 * every time. The screen sets that flag as soon as it builds its views, so leaving early still
 * counts as having seen it. The pager adapter and the page listener both read pageCount and the
 * three parallel content arrays.
 */
package com.selnoto.android.ui.tool.guest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.widget.BasePagerAdapter;
import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;

public class ToolGuestGuideActivity extends BaseActivity {

    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.dot_view)
    PagerDotView dotView;
    @BindView(R.id.btn_finish)
    Button finishBtn;

    /**
     * Must equal the length of each content array below, because createPageView indexes them by
     * position in 0..pageCount-1; a larger count would throw ArrayIndexOutOfBoundsException.
     */
    private final int pageCount = 3;
    private final int[] guideImages = new int[]{R.drawable.guest_guide_0, R.drawable.guest_guide_1, R.drawable.guest_guide_2};
    private final String[] guideTitles = new String[]{"快速安排婚礼座位", "便捷管理宾客名单", "一键导出Excel文件"};
    private final String[] guideDescriptions = new String[]{"通讯录直接导入宾客，两步完成座位调整", "多人协同管理名单，随时随地记录修改", "自动生成Excel文档，将其一键发送至微信"};

    /**
     * Returns true only when it launched the guide, so the caller can tell whether the guide took
     * over; a missing flag reads as false, so a fresh install sees the guide.
     */
    public static boolean showIfFirstTime(Activity activity) {
        boolean watchedBefore = activity.getSharedPreferences("user_behavior", Context.MODE_PRIVATE).getBoolean("guest_guide", false);
        if (!watchedBefore) {
            start(activity);
            return true;
        } else {
            return false;
        }
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ToolGuestGuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_guest_guide);
        ButterKnife.bind(this);
        setupViews();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_finish) {
            finish();
        }
    }

    private void setupViews() {
        pager.setAdapter(new GuidePagerAdapter());
        // A limit of pageCount, which is 3, keeps every page alive on both sides of the current
        // one, so each page view is inflated once rather than rebuilt while swiping.
        pager.setOffscreenPageLimit(pageCount);
        pager.addOnPageChangeListener(new GuidePageChangeListener());
        dotView.setupWithViewpager(pager);
        // The flag is written at creation rather than in onClick, so closing with back on the
        // first page also suppresses later automatic showings; apply() writes it to disk
        // asynchronously.
        getSharedPreferences("user_behavior", Context.MODE_PRIVATE).edit().putBoolean("guest_guide", true).apply();
    }

    private class GuidePagerAdapter extends BasePagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public View createPageView(ViewGroup container, int position) {
            // Passing false inflates with the container's layout params but leaves attaching the
            // view to the caller of this method.
            View view = getLayoutInflater().inflate(R.layout.activity_tool_guest_guide_item, container, false);
            ImageView imageView = view.findViewById(R.id.iv_image);
            imageView.setImageResource(guideImages[position]);
            TextView titleView = view.findViewById(R.id.tv_title);
            titleView.setText(guideTitles[position]);
            TextView descriptionView = view.findViewById(R.id.tv_description);
            descriptionView.setText(guideDescriptions[position]);
            return view;
        }
    }

    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With three pages only position 2 counts as last; there the dots hide and the finish
            // button appears, and swiping back to 0 or 1 restores the dots.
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
