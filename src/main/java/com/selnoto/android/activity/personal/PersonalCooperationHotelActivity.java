/*
 * Shows the hotel cooperation page and, once initViews has registered the activity as the consult
 * button's click listener, opens a PhoneCallDialog when that button is tapped.
 */
package com.selnoto.android.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.widget.dialog.PhoneCallDialog;

public class PersonalCooperationHotelActivity extends BaseActivity3 implements View.OnClickListener {

    private TextView consultButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_cooperation_hotel);
        setTitle("婚宴酒店合作");

        initViews();
    }

    private void initViews() {
        consultButton = (TextView) findViewById(R.id.personal_about_enter_consult);

        // The activity itself is the listener, so its onClick receives this button's clicks and
        // dispatches by view id; any other id does nothing.
        consultButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_about_enter_consult:
                // The one-argument PhoneCallDialog is used here, whereas other callers pass a phone
                // number.
                new PhoneCallDialog(this).show();
                break;
        }
    }

}
