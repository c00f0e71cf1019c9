/*
 * Shows a swipeable series of retouching examples for one order, and lets the user compare each
 * example's original and retouched image by pressing and holding a label. The caller passes the
 * order, the example list and an isStart flag through start(). initViews reads them back from the
 * intent and wires up the pager, the page listener and the touch listener. Every path that goes
 * through finish(), including either button, records in shared preferences that the examples for
 * this order were viewed.
 */
package com.selnoto.android.ui.select;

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

import com.dalnelix.lib.widget.BasePagerAdapter;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.SelectNetworkDraweeView;
import com.selnoto.common.mini.domain.MiniFineFixDemo;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

import java.util.ArrayList;
import java.util.List;

public class SelectFineFixDemoActivity extends BaseActivity {

    private ViewPager pager;
    private TextView titleText;
    private TextView statusText;
    private TextView contrastText;
    private ImageView closeButton;
    private TextView startButton;

    private MiniPhotoFollowOrder order;
    private List<MiniFineFixDemo> demoList;
    private boolean isStart;

    private int pageSelectCount;
    private int maxPosition;

    /**
     * The extras are keyed "order", "demoList" and "isStart", and initViews reads the same keys,
     * so both places must change together; the list is an ArrayList so it can travel as a
     * Serializable extra.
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
    }

    @Override
    public void finish() {
        super.finish();

        // The flag is keyed by order id, so each order is tracked separately; apply() writes it in
        // the background, and order must be non-null here.
        SharedPreferences preferences = getSharedPreferences("select_behavior", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("read_demo_" + order.getId(), true);
        editor.apply();
    }

    public void onClick(View view) {
        // Both buttons end the screen the same way, and only one of them is visible at a time,
        // chosen by isStart in initViews.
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
        // When the extra is absent the screen behaves as the start variant, showing the start
        // button instead of the close button.
        isStart = getIntent().getBooleanExtra("isStart", true);

        pager = (ViewPager) findView(R.id.select_fine_fix_demo_pager);
        titleText = (TextView) findView(R.id.select_fine_fix_demo_title);
        statusText = (TextView) findView(R.id.select_fine_fix_demo_status);
        contrastText = (TextView) findView(R.id.select_fine_fix_demo_contrast);
        closeButton = (ImageView) findView(R.id.select_fine_fix_demo_close);
        startButton = (TextView) findView(R.id.select_fine_fix_demo_start);

        pager.setAdapter(new DemoPagerAdapter());
        pager.addOnPageChangeListener(new DemoPageChangeListener());

        // The title shows a 1-based page counter, so item 0 of a 5-item list reads 1/5;
        // DemoPageChangeListener rewrites it on every page change.
        titleText.setText(String.format("精修效果示例（%d/%d）", pager.getCurrentItem() + 1, demoList.size()));
        contrastText.setOnTouchListener(new ComparePressListener());

        if (isStart) {
            closeButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        }
    }

    private class DemoPagerAdapter extends BasePagerAdapter {
        @Override
        public int getCount() {
            return demoList.size();
        }

        @Override
        public View createPageView(ViewGroup container, int position) {
            // Each page stacks the original and the retouched image of one MiniFineFixDemo entry.
            View view = getLayoutInflater().inflate(R.layout.activity_select_fine_fix_demo_item, container, false);

            SelectNetworkDraweeView beforeView = (SelectNetworkDraweeView) view.findViewById(R.id.select_fine_fix_demo_item_before);
            SelectNetworkDraweeView afterView = (SelectNetworkDraweeView) view.findViewById(R.id.select_fine_fix_demo_item_after);

            beforeView.setImageUrl(demoList.get(position).getImageUrl());
            beforeView.setIsCoyness(true);

            afterView.setImageUrl(demoList.get(position).getFineFixImageUrl());
            // tagged with its position so the touch listener can find the current "after" image
            afterView.setTag(position);
            afterView.setIsCoyness(true);

            return view;
        }

    }

    private class DemoPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            titleText.setText(String.format("精修效果示例（%d/%d）", position + 1, demoList.size()));

            // maxPosition keeps the furthest page reached, and pageSelectCount counts every
            // selection, including returns to earlier pages; neither changes what is shown.
            if (position > maxPosition) {
                maxPosition = position;
            }
            pageSelectCount++;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    // shows the retouched image while pressed, the original otherwise
    private class ComparePressListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press and release switch the status label and set the after image's alpha to 1 while
            // held and 0 otherwise; returning true for every action, ACTION_DOWN included, keeps
            // this view receiving the later UP or CANCEL.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    statusText.setText("精修后");
                    // findViewWithTag matches the Integer tag set in createPageView against the
                    // boxed current index; if that page view is not found, only the label changes.
                    View view = pager.findViewWithTag(pager.getCurrentItem());
                    if (view != null) {
                        view.setAlpha(1);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    statusText.setText("精修前");
                    View view = pager.findViewWithTag(pager.getCurrentItem());
                    if (view != null) {
                        view.setAlpha(0);
                    }
                    return true;
                }
            }
            return true;
        }
    }
}
