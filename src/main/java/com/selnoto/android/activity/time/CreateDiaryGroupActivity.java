/*
 * Lets the user name a new group for one diary and posts it to the server. The caller opens it
 * through start with a diary id. initViews reads that id, finishing at once if it is absent, and
 * wires a text watcher that keeps a remaining-length counter and turns the OK button on or off. A
 * tap on OK runs saveCategory, which checks the name, posts the category as JSON and, on success,
 * returns RESULT_OK and finishes so the calling screen can reload.
 */
package com.selnoto.android.activity.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.common.mini.domain.MiniTimeCategory;

public class CreateDiaryGroupActivity extends BaseActivity {
    private int diaryId;

    private EditText nameEditText;
    private TextView counterView;
    private TextView okView;

    /**
     * Created on the first save attempt and reused afterwards, so a retry after a failed post
     * sends the same object with only its name refreshed.
     */
    private MiniTimeCategory category;

    private final int maxNameLength = 10;

    public static void start(Activity activity, int diaryId, int requestCode) {
        Intent intent = new Intent(activity, CreateDiaryGroupActivity.class);
        intent.putExtra("diaryId", diaryId);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_diary_group);
        initViews();
    }

    private void initViews() {
        // -1 marks a missing extra; returning early skips the view setup because the activity is
        // already finishing.
        diaryId = getIntent().getIntExtra("diaryId", -1);
        if (diaryId == -1) {
            finish();
            return;
        }

        nameEditText = (EditText) $(R.id.et_group_name);
        counterView = (TextView) $(R.id.tv_counter);
        okView = (TextView) $(R.id.tv_ok);

        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining allowance; the save button is disabled once it drops below zero
                int count = maxNameLength - (s.toString().length() + StringUtils.countDoubleWidthChars(s.toString()));
                counterView.setText(count + "");
                // With a 6-character name for which StringUtils.countDoubleWidthChars returns 6,
                // count is 10 - 12 = -2, so OK is disabled; at exactly 0 it stays enabled.
                if (count < 0) {
                    okView.setEnabled(false);
                }
                else {
                    okView.setEnabled(true);
                }
            }
        });
    }

    private void saveCategory() {
        // Only emptiness is checked here; the length limit is enforced by the OK button being
        // disabled while the counter is negative.
        if (!isNameValid()) {
            return;
        }

        if (category == null) {
            category = new MiniTimeCategory();
            category.setDiaryId(diaryId);
        }
        category.setName(nameEditText.getText().toString());
        String url = AppConfig.baseUrl + "/category";
        // The response is parsed as a MiniTimeCategory, but onSaved ignores it: the caller learns
        // of the new group only through RESULT_OK and reloads its own list.
        ApiClient.postJson(url, category, null, new ApiCallback(MiniTimeCategory.class) {
            @Override
            public void onSuccess(Object result) {
                onSaved((MiniTimeCategory) result);
            }

            @Override
            public void onFailure() {
                ToastUtil.show(CreateDiaryGroupActivity.this, "添加分组失败");
            }

            public void onSaved(MiniTimeCategory miniTimeCategory) {
                EventTracker.onEvent(CreateDiaryGroupActivity.this, "创建分组");
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private boolean isNameValid() {
        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            ToastUtil.show(this, "名字不能为空");
            return false;
        }
        return true;
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;

        case R.id.tv_ok:
            saveCategory();
            break;
        }
    }
}
