package com.selnoto.android.ui.tool.weddingtask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniToolTodoGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Renames (tap) or deletes (long press) the task groups of a couple's group. The groups as they
 * stand go back to the caller as the "groups" extra.
 */
public class TaskGroupActivity extends ToolbarActivity {

    private ArrayList<MiniToolTodoGroup> groups;
    private ArrayAdapter<String> adapter;
    private Map<String, Object> params = new HashMap<>();

    public static void start(Activity activity, ArrayList<MiniToolTodoGroup> groups, int groupId, int requestCode) {
        Intent intent = new Intent(activity, TaskGroupActivity.class);
        intent.putExtra("groups", groups);
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_group);
        setTitle("编辑分组");
        groups = (ArrayList<MiniToolTodoGroup>) getIntent().getSerializableExtra("groups");
        params.put("groupId", getIntent().getIntExtra("groupId", 0));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.list_group);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rename(groups.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                delete(groups.get(position));
                return true;
            }
        });
        showGroups();
    }

    private void showGroups() {
        adapter.clear();
        for (MiniToolTodoGroup group : groups) {
            adapter.add(group.getTitle());
        }
        Intent data = new Intent();
        data.putExtra("groups", groups);
        setResult(RESULT_OK, data);
    }

    private void rename(final MiniToolTodoGroup group) {
        final EditText input = new EditText(this);
        input.setText(group.getTitle());
        new AlertDialog.Builder(this).setTitle("修改分组名称").setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String title = input.getText().toString().trim();
                        if (TextUtils.isEmpty(title)) {
                            CustomToast.show(TaskGroupActivity.this, "分组名称不能为空");
                            return;
                        }
                        MiniToolTodoGroup changed = new MiniToolTodoGroup();
                        changed.setId(group.getId());
                        changed.setTitle(title);
                        changed.setColor(group.getColor());
                        HttpClient.getInstance().put(String.format(ApiUrls.todoGroupByIdUrl, group.getId()), changed, params, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean success) {
                                if (success) {
                                    group.setTitle(title);
                                    showGroups();
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void delete(final MiniToolTodoGroup group) {
        new AlertDialog.Builder(this).setMessage(String.format("删除分组“%s”及其中的任务？", group.getTitle()))
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpClient.getInstance().delete(String.format(ApiUrls.todoGroupByIdUrl, group.getId()), null, params, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean success) {
                                if (success) {
                                    groups.remove(group);
                                    showGroups();
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", null).show();
    }
}
