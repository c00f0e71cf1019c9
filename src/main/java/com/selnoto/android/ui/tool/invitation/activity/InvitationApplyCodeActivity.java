/*
 * Screen where the user enters a code. It finishes with RESULT_OK when the toolbar's next action
 * sees a 10-character entry, or when the apply dialog reports a submission. The caller learns the
 * outcome only through onActivityResult with the request code passed to start(), and no code or
 * other data is put in the result.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.dialog.ApplyInvitationCodeDialog;

public class InvitationApplyCodeActivity extends ToolbarActivity {

    @BindView(R.id.et_code)
    EditText mEtCode;

    /**
     * The request code given here is handed back to the caller's onActivityResult when this screen
     * finishes.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, InvitationApplyCodeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_apply_code);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.ll_apply)
    public void onViewClicked() {
        // The submitted code is not used here, so any submission from the dialog counts as
        // success.
        new ApplyInvitationCodeDialog(this).setSubmitListener(new ApplyInvitationCodeDialog.CodeSubmitListener() {
            @Override
            public void onSubmit(String code) {
                finishWithSuccess();
            }
        }).show();
    }

    private void finishWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.invitation_apply_code, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the next item is handled: a 10-character input finishes with success, while 9 or 11
        // characters shows an error toast and keeps the screen open.
        if (item.getItemId() == R.id.tv_next) {
            if (StringUtils.isNotEmpty(mEtCode.getText().toString())
                    && mEtCode.getText().toString().length() == 10) {
                finishWithSuccess();
            } else {
                showToast("请输入正确的喜帖制作码");
            }
        }
        // The superclass still receives every item, including the one handled above, and its
        // return value is passed on.
        return super.onOptionsItemSelected(item);
    }
}
