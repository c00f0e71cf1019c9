/*
 * Edits the user's signature. It prefills an EditText from the oldSignature extra. The save menu
 * item returns the text in the signature extra with RESULT_OK and closes the screen, while an
 * empty field makes save do nothing.
 */
package com.selnoto.android.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.StringUtils;

public class SignatureActivity extends ToolbarActivity {
	
	private String oldSignature;
	private EditText signatureEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		setTitle("签名");
		
		oldSignature = getIntent().getStringExtra("oldSignature");
		
		initView();
	}

	private void initView() {
		signatureEdit = (EditText) findViewById(R.id.personal_edit_signature_detail);
		
		// The field is prefilled only when an old signature was passed and is non-empty.
		if (!StringUtils.isEmpty(oldSignature)) {
			signatureEdit.setText(oldSignature);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.normal_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_save:
			// When validation fails, no result is set and the screen stays open. The item is still
			// reported as handled by returning true.
			if (isSignatureValid()) {
				Intent intent = new Intent();
				intent.putExtra("signature", signatureEdit.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			// Items other than save are left to the parent class.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The only rule is that the text must not be empty according to StringUtils.isEmpty; there is
	 * no length or content check.
	 */
	private boolean isSignatureValid() {
		if (StringUtils.isEmpty(signatureEdit.getText().toString())) {
			return false;
		}
		return true;
	}
}
