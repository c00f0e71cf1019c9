/*
 * Collects a name for a new group under the diary passed to start and posts it to the category
 * endpoint. initViews reads the diary id and adds a text watcher that updates a remaining-length
 * counter and disables the confirm view once the name is too long. onClick sends the confirm view
 * to submit, which checks the name, fills the shared category object and finishes with RESULT_OK
 * only when the server call succeeds, so a caller such as DiaryGroupSettingActivity can reload its
 * list.
 */
package com.selnoto.android.ui.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.common.mini.domain.MiniTimeCategory;

import okhttp3.Call;

/**
 * 创建时光册的分组
 */
public class CreateDiaryGroupActivity extends BaseActivity {

    /**
     * The budget the name is measured against in afterTextChanged; it is not a plain character
     * count, as the calculation there shows.
     */
    private final int maxNameLength = 10;
    private int diaryId;

    /**
     * Created on the first submit and kept, so a retry after a failed post resends the same object
     * with only the name updated.
     */
    private MiniTimeCategory category;

    /**
     * The caller gets the outcome in onActivityResult under requestCode; submit attaches no data
     * intent to the result.
     */
    public static void start(Activity activity, int diaryId, int requestCode) {
        Intent intent = new Intent(activity, CreateDiaryGroupActivity.class);
        intent.putExtra("diaryId", diaryId);
        activity.startActivityForResult(intent, requestCode);
    }

    private EditText nameEditText;
    private TextView counterView;
    private TextView okView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_diary_group);
        initViews();
    }

    private void initViews() {
        // -1 marks a missing extra, so the screen closes without looking up any views when it is
        // started without an id.
        diaryId = getIntent().getIntExtra("diaryId", -1);
        if (diaryId == -1) {
            finish();
            return;
        }
        nameEditText = findView(R.id.et_group_name);
        counterView = findView(R.id.tv_counter);
        okView = findView(R.id.tv_ok);

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each character costs one, plus one more for every character
                // StringUtils.countWideChars reports; four characters all counted by it give 10 -
                // (4 + 4) = 2, and six such characters give -2, which disables the confirm view.
                int remain = maxNameLength - (s.toString().length() + StringUtils.countWideChars(s.toString()));
                counterView.setText(remain + "");
                // Zero is still allowed, so a name that uses exactly the whole budget can be
                // submitted.
                if (remain < 0) {
                    okView.setEnabled(false);
                } else {
                    okView.setEnabled(true);
                }
            }
        });
    }

    private void submit() {
        if (!validateName()) {
            return;
        }
        if (this.category == null) {
            this.category = new MiniTimeCategory();
            this.category.setDiaryId(diaryId);
        }
        this.category.setName(nameEditText.getText().toString());
        // The response is parsed as MiniTimeCategory but not used; only success or failure decides
        // what happens next.
        HttpClient.getInstance().post(ApiUrls.categoryUrl, category, null, new JsonCallback<MiniTimeCategory>(MiniTimeCategory.class) {

            @Override
            public void onFailure(Call call, Exception exception) {
                CustomToast.show(CreateDiaryGroupActivity.this, "添加分组失败");
            }

            @Override
            public void onSuccess(MiniTimeCategory category) {
                setResult(RESULT_OK);
                CreateDiaryGroupActivity.this.finish();
            }
        });
    }

    private boolean validateName() {
        // Only emptiness is checked here; length is guarded only by the confirm view being
        // disabled.
        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            CustomToast.show(this, "名字不能为空");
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
                submit();
                break;
        }
    }

}
