/*
 * Hosts four tabbed list pages (guest works, albums, photographers, scenic spots) in a ViewPager
 * with a tab strip. start records an entry event for the requested page type and passes it as
 * "default_page". initView maps that type to a tab and selects it. The adapter also reads it to
 * pick which sub-list the photographer page opens on.
 */
package com.selnoto.android.ui.photography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.util.EventTracker;

/**
 * 婚纱摄影列表：客照、专题、摄影师、景点
 */
public class PhotographyListActivity extends BaseActivity {

    /**
     * Page types that callers pass in; three of them (2, 3, 4) all land on the photographer tab
     * and differ only in the team fragment's argument.
     */
    public static final int TYPE_GUEST_WORK = 0;
    public static final int TYPE_SPECIAL_ALBUM = 1;
    public static final int TYPE_PHOTOGRAPHER = 2;
    public static final int TYPE_PHOTOGRAPHER_ASSOCIATE = 3;
    public static final int TYPE_PHOTOGRAPHER_FELLOW = 4;
    public static final int TYPE_SCENIC_SPOT = 5;

    /**
     * Tab indexes in pager order; getItem, getPageTitle and getCount (4) must agree with them.
     */
    public static final int TAB_GUEST_WORK = 0;
    public static final int TAB_SPECIAL_ALBUM = 1;
    public static final int TAB_PHOTOGRAPHER = 2;
    public static final int TAB_SCENIC_SPOT = 3;

    /**
     * A type outside the listed constants records no event but still starts the activity.
     */
    public static void start(Context context, int defaultPage) {
        switch (defaultPage) {
        case TYPE_GUEST_WORK:
            EventTracker.track(context, "客照列表-进入");
            break;
        case TYPE_SCENIC_SPOT:
            EventTracker.track(context, "景点列表-进入");
            break;
        case TYPE_SPECIAL_ALBUM:
            EventTracker.track(context, "专题列表-进入");
            break;
        case TYPE_PHOTOGRAPHER:
        case TYPE_PHOTOGRAPHER_ASSOCIATE:
        case TYPE_PHOTOGRAPHER_FELLOW:
            EventTracker.track(context, "摄影师列表-进入");
            break;
        }
        Intent intent = new Intent(context, PhotographyListActivity.class);
        intent.putExtra("default_page", defaultPage);
        context.startActivity(intent);
    }

    @BindView(R.id.tv_title)
    TextView titleTV;
    @BindView(R.id.tab)
    PagerTabView tabView;
    @BindView(R.id.pager)
    ViewPager pager;

    private int defaultPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_list);
        initView();
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.iv_back:
            finish();
            break;
        }
    }

    private void initView() {
        // A missing extra falls back to the guest-work page.
        defaultPage = getIntent().getIntExtra("default_page", TYPE_GUEST_WORK);
        ButterKnife.bind(this);
        setTitle("");
        titleTV.setText("婚纱摄影");
        // A limit of 4 with only four pages keeps every page alive, so switching tabs does not
        // rebuild or reload their lists.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager()));
        tabView.setupWithViewPager(pager);

        // The jump is not animated. An unknown type selects no tab, so the pager stays on tab 0.
        switch (defaultPage) {
        case TYPE_GUEST_WORK:
            pager.setCurrentItem(TAB_GUEST_WORK, false);
            break;
        case TYPE_SPECIAL_ALBUM:
            pager.setCurrentItem(TAB_SPECIAL_ALBUM, false);
            break;
        case TYPE_PHOTOGRAPHER:
        case TYPE_PHOTOGRAPHER_ASSOCIATE:
        case TYPE_PHOTOGRAPHER_FELLOW:
            pager.setCurrentItem(TAB_PHOTOGRAPHER, false);
            break;
        case TYPE_SCENIC_SPOT:
            pager.setCurrentItem(TAB_SCENIC_SPOT, false);
            break;
        }
    }

    private class PhotoPagerAdapter extends FragmentPagerAdapter {

        PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
            case TAB_GUEST_WORK:
                fragment = PhotographyListGuestWorkFragment.newInstance();
                break;
            case TAB_SPECIAL_ALBUM:
                fragment = PhotographyListAlbumFragment.newInstance();
                break;
            case TAB_PHOTOGRAPHER:
                // Each photographer type opens the team page of its level; any other type, such
                // as opening on the guest-work tab, uses the no-argument newInstance().
                switch (defaultPage) {
                case TYPE_PHOTOGRAPHER_ASSOCIATE:
                    fragment = PhotographyListTeamFragment.newInstance(PhotographyListTeamFragment.TAB_ASSOCIATE);
                    break;
                case TYPE_PHOTOGRAPHER_FELLOW:
                    fragment = PhotographyListTeamFragment.newInstance(PhotographyListTeamFragment.TAB_FELLOW);
                    break;
                case TYPE_PHOTOGRAPHER:
                    fragment = PhotographyListTeamFragment.newInstance(PhotographyListTeamFragment.TAB_LICENTIATE);
                    break;
                default:
                    fragment = PhotographyListTeamFragment.newInstance();
                    break;
                }
                break;
            case TAB_SCENIC_SPOT:
                fragment = PhotographyListScenicFragment.newInstance();
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside the four tabs gets an empty title.
            String title = "";
            switch (position) {
            case TAB_GUEST_WORK:
                title = "客照";
                break;
            case TAB_SPECIAL_ALBUM:
                title = "专题";
                break;
            case TAB_PHOTOGRAPHER:
                title = "摄影师";
                break;
            case TAB_SCENIC_SPOT:
                title = "景点";
                break;
            }
            return title;
        }
    }


}
