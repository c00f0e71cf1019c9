package com.selnoto.android.ui.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.component.ActionCallback;
import com.selnoto.android.component.OnStringResultListener;
import com.selnoto.android.component.OnTouchInterceptListener;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.CityManager;
import com.selnoto.common.mini.domain.MiniCity;

/**
 * The home screen: five tabs (0 shopping, 1 community, 2 wedding time, 3 tools, 4 mine) over a
 * footer tab bar. The intent's "fragment" extra picks the tab and its "params" bundle goes to that
 * tab's fragment arguments, which the fragments read as a mailbox.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] TAB_FRAGMENTS = {
            "com.selnoto.android.ui.main.fragment.HomeShoppingFragment",
            "com.selnoto.android.activity.discover.HomeDiscoverFragment",
            "com.selnoto.android.ui.time.HomeWeddingTimeFragment",
            "com.selnoto.android.ui.main.fragment.HomeToolFragment",
            "com.selnoto.android.ui.main.fragment.HomeMineFragment"};
    private static final String SHOPPING_OTHER_FRAGMENT = "com.selnoto.android.ui.main.fragment.HomeShoppingOtherFragment";
    private static final int[] TAB_IDS = {R.id.home_tab_shopping, R.id.home_tab_discover, R.id.home_tab_time,
            R.id.home_tab_tool, R.id.home_tab_mine};

    private static final int REQUEST_CITY = 100;

    private final Fragment[] fragments = new Fragment[TAB_FRAGMENTS.length];
    private View footer;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        footer = findViewById(R.id.home_footer);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.home_footer_wedding_time_post).setOnClickListener(this);
        selectTab(getIntent().getIntExtra("fragment", 0), getIntent().getBundleExtra("params"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("fragment")) {
            selectTab(intent.getIntExtra("fragment", 0), intent.getBundleExtra("params"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK) {
            MiniCity city = (MiniCity) data.getSerializableExtra("city");
            CityManager.setCurrentCity(this, city);
            if (fragments[0] instanceof OnStringResultListener) {
                ((OnStringResultListener) fragments[0]).onResult(city.getCity());
            }
        } else if ((requestCode >> 16) == 0 && currentTab >= 0) {
            fragments[currentTab].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_shopping_city) {
            CityActivity.start(this, null, true, CityManager.getCityName(), REQUEST_CITY);
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                switchTab(i);
            }
        }
        // The time tab's post button sits in the footer; the timeline handles it
        if (v.getId() == R.id.home_footer_wedding_time_post) {
            ((View.OnClickListener) fragments[2]).onClick(v);
        }
    }

    public void switchTab(int index) {
        selectTab(index, null);
    }

    /**
     * Shows the tab, creating its fragment on first use; params are added to the fragment's
     * arguments. A tab shown again is refreshed through ActionCallback.
     */
    public void selectTab(int index, Bundle params) {
        Fragment fragment = fragments[index];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        boolean created = fragment == null;
        if (created) {
            Bundle args = new Bundle();
            if (params != null) {
                args.putAll(params);
            }
            String name = TAB_FRAGMENTS[index];
            if (index == 0 && CityManager.hasNoCurrentCityBusiness()) {
                name = SHOPPING_OTHER_FRAGMENT;
            }
            fragment = Fragment.instantiate(this, name, args);
            fragments[index] = fragment;
            transaction.add(R.id.home_content, fragment);
        } else if (params != null && fragment.getArguments() != null) {
            fragment.getArguments().putAll(params);
        }
        for (Fragment other : fragments) {
            if (other != null && other != fragment) {
                transaction.hide(other);
            }
        }
        transaction.show(fragment).commitAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        currentTab = index;
        findViewById(R.id.home_footer_wedding_time_post).setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        if (!created && fragment instanceof ActionCallback) {
            ((ActionCallback) fragment).perform();
        }
    }

    public void showFooter() {
        footer.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        footer.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (currentTab >= 0 && fragments[currentTab] instanceof OnTouchInterceptListener
                && ((OnTouchInterceptListener) fragments[currentTab]).onInterceptTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
