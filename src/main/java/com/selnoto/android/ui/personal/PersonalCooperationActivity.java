/*
 * Menu screen for business cooperation: onClick routes by view id, opening the hotel cooperation
 * screen or a titled web page for photographer recruitment.
 */
package com.selnoto.android.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.base.WebActivity;

public class PersonalCooperationActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_cooperation);
        setTitle("商务合作");
        getWindow().setBackgroundDrawableResource(R.color.background);
    }

    /**
     * Nothing in this class registers it, so it is public for whichever view wires it up;
     * unmatched ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_cooperation_hotel:
                startActivity(new Intent(this, PersonalCooperationHotelActivity.class));
                break;
            case R.id.personal_cooperation_photography:
                WebActivity.openWithTitle(this, "http://www.site.example/project/photo_photographer_recruitment", "摄影师合作");
                break;
        }
    }
}
