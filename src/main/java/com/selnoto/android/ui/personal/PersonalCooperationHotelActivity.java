/*
 * Hotel cooperation screen whose single consult view, found in initViews, opens a phone call
 * dialog when tapped.
 */
package com.selnoto.android.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.dialog.PhoneCallDialog;

public class PersonalCooperationHotelActivity extends ToolbarActivity implements View.OnClickListener {

    private TextView enterConsultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_cooperation_hotel);
        setTitle("婚宴酒店合作");

        initViews();
    }

    /**
     * Must run after setContentView, since findViewById looks up the consult view in that layout.
     */
    private void initViews() {
        enterConsultView = (TextView) findViewById(R.id.personal_about_enter_consult);
        enterConsultView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_about_enter_consult:
                // The dialog is built without a number argument, unlike the consult list, which
                // passes a merchant's phone.
                new PhoneCallDialog(this).show();
                break;
        }
    }
}
