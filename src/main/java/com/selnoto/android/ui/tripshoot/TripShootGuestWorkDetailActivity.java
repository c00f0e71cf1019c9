/*
 * Hosts the detail of one guest work. It reads "guestWorkId" from the intent and adds a
 * TripShootGuestWorkDetailFragment for it into fl_content, while the activity owns the toolbar and
 * the footer actions. Public hooks let callers pass the loaded work (setGuestWork), drive the
 * toolbar fade (applyToolbarAlpha), and swap to another work (replaceFragment). Online
 * consultation needs a login: a logged-out tap starts LoginActivity for a result, and
 * onActivityResult opens the consultation on RESULT_OK.
 */
package com.selnoto.android.ui.tripshoot;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.ui.photography.PhotographySchemeGetActivity;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.common.mini.domain.MiniPhotoTripGuestWork;

public class TripShootGuestWorkDetailActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView titleTV;

    private MiniPhotoTripGuestWork guestWork;

    private Drawable navigationIcon;

    /**
     * Passed to LoginActivity and matched in onActivityResult to resume the consultation after
     * login.
     */
    private static final int REQUEST_LOGIN = 0;

    public static void start(Context context, int guestWorkId) {
        Intent intent = new Intent(context, TripShootGuestWorkDetailActivity.class);
        intent.putExtra("guestWorkId", guestWorkId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_shoot_guest_work_detail);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged("", color);
        titleTV.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here and returns true without calling super; every other item is left
        // to super.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOGIN:
                // A cancelled or failed login does nothing, and the user stays on this screen.
                if (resultCode == RESULT_OK) {
                    openOnlineConsult();
                }
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer:
                if (DalneLixApplicationLike.isLogin()) {
                    openOnlineConsult();
                } else {
                    LoginActivity.startForResult(this, null, REQUEST_LOGIN);
                }
                break;

            case R.id.tv_get_photo_scheme:
                // guestWork stays null until setGuestWork is called, so the scheme button does
                // nothing before then.
                if (guestWork != null) {
                    PhotographySchemeGetActivity.startWithTripGuestWork(this, guestWork);
                    EventTracker.track(this, "预约", "类型", "旅拍客片", "对象名", guestWork.getName());
                }
                break;
        }
    }

    private void initViews() {
        EventTracker.track(this, "旅拍每月客照-进入");
        navigationIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back),
                getResources().getColor(R.color.text_black));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(navigationIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle("");


        // A missing extra reads as 0, and the fragment is created for id 0.
        int guestWorkId = getIntent().getIntExtra("guestWorkId", 0);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, TripShootGuestWorkDetailFragment.newInstance(guestWorkId))
                .commit();
    }

    /**
     * Swaps in the fragment for another work with bottom_in/top_out animations. Nothing is added
     * to the back stack, so Back leaves the activity.
     */
    public void replaceFragment(int guestWorkId) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_in, R.anim.top_out)
                .replace(R.id.fl_content, TripShootGuestWorkDetailFragment.newInstance(guestWorkId))
                .commit();
    }

    public void setGuestWork(MiniPhotoTripGuestWork guestWork) {
        this.guestWork = guestWork;
    }

    /**
     * For a progress of 0.5, both background layers get alpha 127, the title alpha becomes 0.5,
     * and the icon level 50. The background needs at least two layers when it is a LayerDrawable.
     */
    public void applyToolbarAlpha(float progress) {
        Drawable background = toolbar.getBackground();
        if (background instanceof LayerDrawable) {
            ((LayerDrawable) background).getDrawable(0).setAlpha((int) ((1 - progress) * 255));
            ((LayerDrawable) background).getDrawable(1).setAlpha((int) (progress * 255));
        }
        titleTV.setAlpha(progress);
        navigationIcon.setLevel((int) (100 * progress));
    }

    /**
     * Reads guestWork.getId() for the event, so setGuestWork must have run before this is reached.
     */
    private void openOnlineConsult() {
        CustomerServiceActivity.start(this, ServiceSource.tripGuestWork, guestWork, true);
        EventTracker.track(this, "旅拍-在线咨询", "类型", "每月客照", "类型ID", guestWork.getId() + "");
    }

}
