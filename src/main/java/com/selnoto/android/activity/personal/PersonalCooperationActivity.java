/*
 * Shows the business cooperation menu over the background color. onClick dispatches on the tapped
 * view's id: the hotel entry opens PersonalCooperationHotelActivity, the photography entry opens
 * WebActivity with a fixed page and title, and any other id is ignored.
 */
package com.selnoto.android.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.web.WebActivity;

public class PersonalCooperationActivity extends BaseActivity3 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_cooperation);
        setTitle("商务合作");
        getWindow().setBackgroundDrawableResource(R.color.background);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_cooperation_hotel:
                startActivity(new Intent(this, PersonalCooperationHotelActivity.class));
                break;
            case R.id.personal_cooperation_photography:
                WebActivity.start(this, "http://www.partner-site.example/project/photo_photographer_recruitment", "摄影师合作");
                break;
        }
    }

}
