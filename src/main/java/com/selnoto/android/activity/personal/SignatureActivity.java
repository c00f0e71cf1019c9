/*
 * Edits a signature and hands the new text back to the caller through the activity result under
 * the "signature" key. The old value arrives in the "oldSignature" extra and prefills the field.
 * The save menu item returns RESULT_OK and finishes only when the text is not empty.
 */
package com.selnoto.android.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.prireno.R;
import com.selnoto.android.activity.TitleBarActivity;
import com.selnoto.android.util.StringUtil;

public class SignatureActivity extends TitleBarActivity {

    private EditText signatureEdit;
    private String oldSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        setTitle("签名");
        oldSignature = getIntent().getStringExtra("oldSignature");
        initViews();
    }

    private void initViews() {
        signatureEdit = (EditText) findViewById(R.id.personal_edit_signature_detail);
        // With no old value the field keeps whatever its layout sets.
        if (!StringUtil.isEmpty(oldSignature)) {
            signatureEdit.setText(oldSignature);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.normal_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = true;
        switch (item.getItemId()) {
            case R.id.menu_save:
                // An invalid signature leaves the screen open with no message, and the menu item
                // still counts as handled because success stays true.
                if (isValid()) {
                    Intent data = new Intent();
                    data.putExtra("signature", signatureEdit.getText().toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                // Every other item goes to the superclass, and its result decides what this method
                // returns.
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    /**
     * Empty means whatever StringUtil.isEmpty reports, applied to the raw text with no trimming
     * here.
     */
    private boolean isValid() {
        String signature = signatureEdit.getText().toString();
        if (StringUtil.isEmpty(signature)) {
            return false;
        }
        return true;
    }
}
