/*
 * Lets the user edit one string. The text passed in under the "current_text" extra is shown in the
 * edit field. Submitting returns the edited text to the caller under EXTRA_KEY with RESULT_OK,
 * while closing finishes without setting a result.
 */
package com.selnoto.android.activity.tool.invitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;

public class InvitationTextEditActivity extends AppCompatActivity {
    @BindView(R.id.edt_editText)
    TextView mEdtText;

    private String currentText;
    public static String EXTRA_KEY = "text_edit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_text_edit);
        ButterKnife.bind(this);
        // A missing extra yields null, which leaves the field empty.
        currentText = getIntent().getStringExtra("current_text");
        mEdtText.setText(currentText);
    }


    @OnClick({R.id.img_close, R.id.img_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.img_submit:
                Intent intent = new Intent();
                // Read at submit time, so it includes every edit made since onCreate.
                intent.putExtra(EXTRA_KEY, mEdtText.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
}
