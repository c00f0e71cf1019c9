/*
 * Lets the user edit one piece of text and returns it to the calling activity. start packs the
 * options into Intent extras and leaves out null, empty or non-positive ones. onCreate applies
 * only the extras that are present, so each unset option keeps the view's default. The OK menu
 * item and editor action 6 both go through submit. submit runs validate, and only on success does
 * it send RESULT_OK with the text and close.
 */
package com.selnoto.android.ui.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;

/**
 * 文本编辑界面
 */
public class EditTextActivity extends ToolbarActivity implements View.OnClickListener {

    private EditText editText;
    private InputType inputType;
    private boolean nullable;

    /**
     * Chooses the keyboard type and, for mail, enables the address check in validate.
     */
    public enum InputType {
        text, mail
    }

    /**
     * The result returns to this activity under requestCode; a null inputType, empty strings and a
     * maxLength of 0 or less are not sent.
     */
    public static void start(@NonNull Activity activity, InputType inputType, String title, String text,
                             String illustrate, String hint, int maxLength, boolean nullable, int requestCode) {
        Intent intent = new Intent(activity, EditTextActivity.class);
        if (inputType != null) {
            intent.putExtra("inputType", inputType);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("text", text);
        }
        if (!TextUtils.isEmpty(illustrate)) {
            intent.putExtra("illustrate", illustrate);
        }
        if (!TextUtils.isEmpty(hint)) {
            intent.putExtra("hint", hint);
        }
        if (maxLength > 0) {
            intent.putExtra("maxLength", maxLength);
        }
        // nullable is always sent, so the true default in onCreate only applies to launches that
        // do not go through this method.
        intent.putExtra("nullable", nullable);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);

        editText = (EditText) findViewById(R.id.edit_text_content);
        TextView illustrate = (TextView) findViewById(R.id.edit_text_illustrate);

        Intent intent = getIntent();
        if (intent.hasExtra("inputType")) {
            // inputType stays null when the extra is absent, which turns off the mail check in
            // validate.
            inputType = (InputType) intent.getSerializableExtra("inputType");
            editText.setInputType(toAndroidInputType(inputType));
        }
        if (intent.hasExtra("title")) {
            setTitle(intent.getStringExtra("title"));
        }
        if (intent.hasExtra("text")) {
            editText.setText(intent.getStringExtra("text"));
        }
        if (intent.hasExtra("illustrate")) {
            illustrate.setText(intent.getStringExtra("illustrate"));
        }
        if (intent.hasExtra("hint")) {
            editText.setHint(intent.getStringExtra("hint"));
        }
        if (intent.hasExtra("maxLength")) {
            // setFilters replaces any existing filters with this single length limit; a maxLength
            // of 20 stops input at 20 characters.
            InputFilter[] inputFilters = new InputFilter[1];
            inputFilters[0] = new InputFilter.LengthFilter(intent.getIntExtra("maxLength", 0));
            editText.setFilters(inputFilters);
        }
        nullable = intent.getBooleanExtra("nullable", true);

        editText.requestFocus();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the editor action with id 6 submits; returning false lets other actions get
                // their default handling.
                if (actionId == 6) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_ok, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_ok:
                submit();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void submit() {
        // The untrimmed text is returned, including any spaces that validation trimmed away.
        String text = editText.getText().toString();
        if (validate(text)) {
            Intent intent = new Intent();
            intent.putExtra("text", text);
            // The result is set before finish so the caller receives the text in onActivityResult.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // Raw android.text.InputType flag values
    private static int toAndroidInputType(InputType inputType) {
        switch (inputType) {
            case text:
                return 1;
            case mail:
                return 145;
            default:
                return -1;
        }
    }

    private boolean validate(String text) {
        boolean correct = true;
        // Whitespace-only input counts as empty: with nullable false, "   " fails and the field
        // shows an error.
        if (!nullable && text.trim().length() == 0) {
            correct = false;
            Drawable drawable = getResources().getDrawable(R.drawable.error);
            if (drawable != null) {
                // Bounds come from the icon's intrinsic size because setError draws the drawable
                // with the bounds it already has.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            editText.setError("不能为空", drawable);
        } else if (inputType != null) {
            switch (inputType) {
                case mail:
                    if (text.trim().length() != 0 && !text.trim().matches("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")) {
                        correct = false;
                        Drawable drawable = getResources().getDrawable(R.drawable.error);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        }
                        editText.setError("邮箱格式不正确", drawable);
                    }
                    break;
            }
        }
        return correct;
    }

}
