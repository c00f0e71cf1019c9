/*
 * Edits the text passed in the "current_text" extra and, on submit, returns it as an OK result
 * under extraKey. If "current_text_limit_count" is positive, the text is cut to that length first.
 * Closing finishes without a result, so the caller gets a cancelled result.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;

public class InvitationTextEditActivity extends AppCompatActivity {
    /**
     * Extra name of the returned text; callers read the result with it.
     */
    public static String extraKey="text_edit";
    @BindView(R.id.edt_editText)
    EditText etInvitation;
    /**
     * 0 when the extra is missing, which turns the limit off.
     */
    private int textLimitCount;//字数限制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_text_edit);
        ButterKnife.bind(this);
        textLimitCount = getIntent().getIntExtra("current_text_limit_count", 0);
        String mText=getIntent().getStringExtra("current_text");
        etInvitation.setText(mText);
    }

    @OnClick({R.id.img_close, R.id.img_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.img_submit:
                Intent intent=new Intent();
                String newText = etInvitation.getText().toString();
                // Example: a limit of 10 and a text of 14 chars returns only the first 10. Length
                // counts UTF-16 chars.
                if(textLimitCount > 0 && newText.length() > textLimitCount){
                    newText = newText.substring(0 ,textLimitCount);
                }
                intent.putExtra(extraKey,newText);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
