/*
 * Shows the current circle's wedding details: cover image, groom, bride, formatted wedding date
 * and hotel address. Creators and admins see an edit item that opens CircleInfoEditActivity; when
 * that returns RESULT_OK, initViews reloads everything from CircleManager and RESULT_OK is passed
 * up to this screen's caller. The address row opens MapActivity only when the circle has a
 * non-zero location.
 */
package com.selnoto.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tool.MapActivity;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

import java.text.SimpleDateFormat;

public class CircleInfoActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Re-read from CircleManager on every initViews call, so it reflects edits made in the edit
     * screen.
     */
    private MiniCircle circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_info);
        setTitle("婚礼信息");
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_edit, menu);
        return true;
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        MenuItem editMenu = menu.findItem(R.id.menu_edit);
        // Only the creator or an admin can edit; the check repeats each time the panel is
        // prepared.
        if (CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.creator
                || CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.admin) {
            editMenu.setVisible(true);
        } else {
            editMenu.setVisible(false);
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_edit: {
                Intent intent = new Intent(this, CircleInfoEditActivity.class);
                // Request code 0 is matched in onActivityResult to refresh after editing.
                startActivityForResult(intent, 0);
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_info_address_layout: {
                String hotelAddress = circle.getHotelAddress();
                // initViews already makes the row unclickable without coordinates, but a null
                // address is still guarded here.
                if (hotelAddress != null) {
                    // Split off the part before the first full-width comma
                    int index = hotelAddress.indexOf("，");
                    // The city stays empty when there is no full-width comma; for "A，B" the city
                    // becomes "A" and the address passed on becomes "B".
                    String city = "";
                    if (index != -1) {
                        city = hotelAddress.substring(0, index);
                        hotelAddress = hotelAddress.substring(index + 1);
                    }
                    MapActivity.startScan(this, circle.getLongitude(), circle.getLatitude(), city, hotelAddress);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0: {
                // Only a successful edit triggers a reload; the RESULT_OK is then propagated so
                // the caller can refresh as well.
                if (resultCode == RESULT_OK) {
                    initViews();
                    setResult(RESULT_OK);
                }
                break;
            }
        }
    }

    /**
     * Looks the views up again on each call, so it can be called a second time to refresh after an
     * edit.
     */
    private void initViews() {
        NetworkDraweeView coverView = (NetworkDraweeView) findViewById(R.id.circle_info_cover);
        TextView groomView = (TextView) findViewById(R.id.circle_info_groom);
        TextView brideView = (TextView) findViewById(R.id.circle_info_bride);

        TextView dateView = (TextView) findViewById(R.id.circle_info_time);

        TextView addressView = (TextView) findViewById(R.id.circle_info_address);
        View addressArrowView = findViewById(R.id.circle_info_address_arrow);
        View addressLayout = findViewById(R.id.circle_info_address_layout);

        // Finishes when there is no current circle, before any view is filled in.
        circle = CircleManager.getInstance().getCurrentCircle();
        if (circle == null) {
            finish();
        } else {
            coverView.setImageUrl(
circle.getImageFileName());
            groomView.setText(circle.getGroom());
            brideView.setText(circle.getBride());
            // The pattern wraps literal text around the year, two-digit month and two-digit day.
            dateView.setText(new SimpleDateFormat("婚礼日期：yyyy年MM月dd日").format(circle.getWeddingDate()));
            // A null or empty address hides the whole row and clears its text.
            if (circle.getHotelAddress() != null && !circle.getHotelAddress().equals("")) {
                addressLayout.setVisibility(View.VISIBLE);
                addressView.setText(circle.getHotelAddress());
                // Both coordinates exactly 0 mean no location: the arrow becomes INVISIBLE,
                // keeping its space, and the row stops taking clicks so onClick never opens the
                // map.
                if (circle.getLongitude() == 0 && circle.getLatitude() == 0) {
                    addressArrowView.setVisibility(View.INVISIBLE);
                    addressLayout.setClickable(false);
                } else {
                    addressArrowView.setVisibility(View.VISIBLE);
                    addressLayout.setClickable(true);
                }
            } else {
                addressLayout.setVisibility(View.GONE);
                addressView.setText("");
            }
        }
    }
}
