package com.selnoto.android.ui.tool.weddingtask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.api.result.TodoGroupEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniToolTodoGroup;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Creates a task group for a couple's group. The new group goes back to the caller as the "group"
 * extra and to every open task screen as a TodoGroupEvent.
 */
public class CreateTaskGroupActivity extends ToolbarActivity implements View.OnClickListener {

    private EditText mEtName;
    private int groupId;

    public static void start(Activity activity, int groupId, int requestCode) {
        Intent intent = new Intent(activity, CreateTaskGroupActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_task_group);
        setTitle("新建分组");
        groupId = getIntent().getIntExtra("groupId", 0);
        mEtName = (EditText) findViewById(R.id.et_name);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CustomToast.show(this, "分组名称不能为空");
            return;
        }
        MiniToolTodoGroup group = new MiniToolTodoGroup();
        group.setTitle(name);
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        HttpClient.getInstance().post(ApiUrls.todoGroupUrl, group, params, new JsonCallback<MiniToolTodoGroup>(MiniToolTodoGroup.class) {
            @Override
            public void onSuccess(MiniToolTodoGroup result) {
                EventBus.getDefault().post(new TodoGroupEvent(result));
                Intent data = new Intent();
                data.putExtra("group", result);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                CustomToast.show(CreateTaskGroupActivity.this, "创建分组失败，请重试");
            }
        });
    }
}
