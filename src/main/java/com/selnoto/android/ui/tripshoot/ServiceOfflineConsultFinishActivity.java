/*
 * Shows the confirmation screen after an offline service consultation, with a highlighted tip and
 * links to the mall, guest works and hotel search. onCreate sets the layout and binds the views.
 * initView then styles the tip and removes the action bar's home/up control, so the finish menu
 * item is what closes the screen. A tap on any link opens its screen while this one stays open.
 */
package com.selnoto.android.ui.tripshoot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.hotel.HotelSearchResultActivity;
import com.selnoto.android.ui.mall.MallMainActivity;
import com.selnoto.android.util.ViewUtils;

/**
 * 线下服务咨询完成界面
 */

public class ServiceOfflineConsultFinishActivity extends ToolbarActivity {

    @BindView(R.id.tv_tips)
    TextView mTvTips;

    /**
     * There are two entry points: a plain start from any Context, and one from an Activity that
     * wants a request code back.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ServiceOfflineConsultFinishActivity.class);
        context.startActivity(intent);
    }

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ServiceOfflineConsultFinishActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_offline_consult_finish);
        // Binding must follow setContentView so the views exist, and must come before initView,
        // which uses mTvTips.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // The message contains the substring "24小时", which is passed on to be shown emphasized
        // within it.
        ViewUtils.highlightText(mTvTips, "客服小喵将在24小时内联系您，\n请保持联系方式畅通哦！", "24小时", R.color.text_black, 14);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @OnClick({R.id.tv_more_guest_work, R.id.tv_more_hotel, R.id.tv_service_work})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_service_work:
                MallMainActivity.open(this);
                break;

            case R.id.tv_more_guest_work:
                TripShootGuestWorkActivity.start(this);
                break;

            case R.id.tv_more_hotel:
                HotelSearchResultActivity.start(this, null);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_finish:
                // Closes the screen, then still passes the item on to the base class.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
