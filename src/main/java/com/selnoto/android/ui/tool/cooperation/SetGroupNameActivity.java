/*
 * Lets the user rename a cooperation group passed in the starting intent. The name field is
 * prefilled with the current name and filtered as the user types. The OK button checks that the
 * text is non-empty and different from the current name, then sends a PUT with the new name. Once
 * the server confirms, the new name goes back to the caller as the result and the screen closes.
 */
package com.selnoto.android.ui.tool.cooperation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.ChineseLengthFilter;
import com.selnoto.android.component.NewlineStripFilter;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniCustomerGroup;

import java.util.HashMap;
import java.util.Map;

public class SetGroupNameActivity extends ToolbarActivity {

    @BindView(R.id.et_name)
    EditText mEtName;

    private MiniCustomerGroup group;

    /**
     * Started for a result: the caller receives RESULT_OK with a "name" extra under requestCode
     * only after a confirmed rename.
     */
    public static void start(Activity context, MiniCustomerGroup group, int requestCode) {
        Intent intent = new Intent(context, SetGroupNameActivity.class);
        intent.putExtra("group", group);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_project_name);

        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {
        // The group must be in the intent, as start puts it there; the prefill, the validation and
        // the request URL all depend on it.
        group = (MiniCustomerGroup) getIntent().getSerializableExtra("group");
        mEtName.setText(group.getName());
        mEtName.setFilters(new InputFilter[]{
                new ChineseLengthFilter(30),
                new NewlineStripFilter()
        });
    }

    @OnClick(R.id.btn_ok)
    public void onClick() {
        if (validateInput()) {
            submitName();
        }
    }

    private boolean validateInput() {
        if (TextUtils.isEmpty(mEtName.getText())) {
            CustomToast.show(this, "名称不能为空");
            return false;
        }
        // The comparison is exact, so a name that differs only in spaces or letter case counts as
        // a change and is sent.
        if (mEtName.getText().toString().equals(group.getName())) {
            CustomToast.show(this, "名称不能一样");
            return false;
        }
        return true;
    }

    private void submitName() {
        Map<String, String> params = new HashMap<>();
        final String name = mEtName.getText().toString();
        params.put("name", name);
        String url = String.format(ApiUrls.customerGroupByIdUrl, group.getId());
        HttpClient.getInstance().put(url, params, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean isUpdateSuccess) {
                // A false result returns silently: no toast, and the screen stays open with the
                // typed name.
                if (!isUpdateSuccess) return;

                CustomToast.show(SetGroupNameActivity.this, "修改名称成功");
                Intent intent = new Intent();
                // The name that was sent is returned, even if the text was edited while the
                // request was pending.
                intent.putExtra("name", name);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

}
