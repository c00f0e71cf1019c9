package com.selnoto.android.ui.hotel;

import android.os.Bundle;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniWeddingMenu;

public class HotelWeddingMenuActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_wedding_menu);
        MiniHotel hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");
        MiniWeddingMenu menu = hotel.getWeddingMenus().get(getIntent().getIntExtra("menuIndex", 0));
        setTitle(menu.getName());
        ((TextView) findViewById(R.id.hotel_wedding_menu_price)).setText("￥" + menu.getPrice() + "/桌");
        ((TextView) findViewById(R.id.hotel_wedding_menu_detail)).setText(menu.getDetail());
    }
}
