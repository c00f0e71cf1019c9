/*
 * Shows a confirmation screen after a hotel consultation: onCreate sets the layout and toolbar
 * title, and then wires a single text view that opens the hotel search result screen when clicked.
 */
package com.selnoto.android.activity.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.hotel.HotelSearchResultActivity;

public class ConsultSuccessActivity extends ToolbarActivity implements View.OnClickListener {
    private TextView look;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_consult_success);
        setTitle("咨询成功");
        initView();
    }

    /**
     * Must run after setContentView, because findViewById searches the layout that call installed.
     */
    private void initView(){
        look=(TextView)findViewById(R.id.consult_succees_look);
        look.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only one view registers this listener, so the switch has a single case; other ids fall
        // through and do nothing.
        switch (v.getId()){
            case R.id.consult_succees_look:
                Intent intent = new Intent(ConsultSuccessActivity.this, HotelSearchResultActivity.class);
                startActivity(intent);
                break;
        }

    }
}
