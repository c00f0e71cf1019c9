/*
 * Shows five guide pages in a ViewPager with a dot indicator. It ends with RESULT_OK when the user
 * enters directly, or when LoginActivity, started with loginRequestCode for both register and
 * login, returns RESULT_OK.
 */
package com.selnoto.android.ui.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalnelix.lib.view.PagerDotView;
import com.dalnelix.lib.widget.BasePagerAdapter;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.login.LoginActivity;

public class GuideActivity extends BaseActivity {

    /**
     * Inflated once in initViews and handed out as they are by the adapter, so each position
     * always maps to the same view.
     */
    private View[] guideViews;
    private ViewPager viewPager;
    private PagerDotView dotIndicator;
    private final int loginRequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login result other than RESULT_OK leaves the guide open, so the user can try again or
        // enter directly.
        if (requestCode == loginRequestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                // tv_register passes false and tv_login passes true to the same launcher; both
                // results come back through onActivityResult.
                LoginActivity.startForLoginResult(this, false, loginRequestCode);
                break;
            case R.id.tv_login:
                LoginActivity.startForLoginResult(this, true, loginRequestCode);
                break;
            case R.id.tv_enter:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private void initViews() {
        guideViews = new View[]{
                View.inflate(this, R.layout.guide_1, null),
                View.inflate(this, R.layout.guide_2, null),
                View.inflate(this, R.layout.guide_3, null),
                View.inflate(this, R.layout.guide_4, null),
                View.inflate(this, R.layout.guide_5, null)
        };
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        viewPager.setAdapter(new GuidePagerAdapter());

        dotIndicator = (PagerDotView) findViewById(R.id.dot);
        dotIndicator.setupWithViewpager(viewPager);
    }

    private class GuidePagerAdapter extends BasePagerAdapter {

        @Override
        public int getCount() {
            // The page count equals the length of the inflated array, which is five.
            return guideViews.length;
        }

        @Override
        public View createPageView(ViewGroup container, int position) {
            return guideViews[position];
        }
    }
}
