/*
 * Shows five intro pages in a pager with a dot indicator. The register and login buttons open
 * LoginActivity for a result with code 0, and any login result closes this screen. It reports
 * RESULT_OK only when login succeeded. The enter button skips login, records an event and finishes
 * with RESULT_OK.
 */
package com.selnoto.android.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalnelix.lib.adapter.ViewPagerAdapter;
import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.util.EventTracker;

public class GuideActivity extends BaseActivity {

    private ViewPager pager;
    private View[] guideViews;
    private PagerDotView dotIndicator;
    /**
     * Holds 0, the same value passed as the request code to LoginActivity and matched by case 0.
     */
    private final int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setupPages();
        EventTracker.track(this, "进入介绍页");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the login screen returns, this screen finishes. Only a successful login is
        // passed on as RESULT_OK.
        switch (requestCode) {
            case 0: { // 登陆页
                if (resultCode == RESULT_OK) { // 登陆成功
                    setResult(RESULT_OK);
                }
                finish();
                break;
            }
        }
    }

    /**
     * Register and login open the same screen and differ only in the boolean flag.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register: {
                LoginActivity.startForLoginResult(this, false, requestCode);
                break;
            }
            case R.id.tv_login: {
                LoginActivity.startForLoginResult(this, true, requestCode);
                break;
            }
            case R.id.tv_enter: {
                EventTracker.track(this, "随便逛逛");
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }

    private void setupPages() {
        // All five pages are inflated once and kept for the life of the activity. The adapter
        // hands out these same instances.
        guideViews = new View[]{
                View.inflate(this, R.layout.guide_1, null),
                View.inflate(this, R.layout.guide_2, null),
                View.inflate(this, R.layout.guide_3, null),
                View.inflate(this, R.layout.guide_4, null),
                View.inflate(this, R.layout.guide_5, null)
        };
        pager = (ViewPager) findViewById(R.id.vp_content);
        pager.setAdapter(new GuidePagerAdapter());
        dotIndicator = (PagerDotView) findViewById(R.id.dot);
        // The dots follow the pager, so the adapter must be set before this call.
        dotIndicator.setupWithViewpager(pager);
    }

    private class GuidePagerAdapter extends ViewPagerAdapter {
        @Override
        public int getCount() {
            return guideViews.length;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            return guideViews[position];
        }
    }
}
