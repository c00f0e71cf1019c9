package com.selnoto.android.ui.tool.guest;

import android.app.AlertDialog;
import android.content.Context;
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
import com.selnoto.android.api.result.GuestGroupListEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds (the first row), renames (tap) or deletes (long press) the guest groups of the couple's
 * group shown in ToolGuestMainActivity. Each change is posted as a GuestGroupListEvent.
 */
public class ToolGuestGroupManageActivity extends ToolbarActivity {

    private ArrayList<MiniToolGuestGroup> groups;
    private ArrayAdapter<String> adapter;
    private Map<String, Object> params = new HashMap<>();

    public static void start(Context context, List<MiniToolGuestGroup> groups) {
        Intent intent = new Intent(context, ToolGuestGroupManageActivity.class);
        intent.putExtra("groups", new ArrayList<>(groups));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_guest_group_manage);
        setTitle("管理分组");
        groups = (ArrayList<MiniToolGuestGroup>) getIntent().getSerializableExtra("groups");
        params.put("groupId", ToolGuestMainActivity.currentGroupId);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.list_group);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edit(position == 0 ? null : groups.get(position - 1));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) delete(groups.get(position - 1));
                return true;
            }
        });
        showGroups(false);
    }

    private void showGroups(boolean changed) {
        adapter.clear();
        adapter.add("+ 新建分组");
        for (MiniToolGuestGroup group : groups) {
            adapter.add(group.getName());
        }
        if (changed) {
            EventBus.getDefault().post(new GuestGroupListEvent(new ArrayList<>(groups)));
        }
    }

    private void edit(final MiniToolGuestGroup group) {
        final EditText input = new EditText(this);
        if (group != null) input.setText(group.getName());
        new AlertDialog.Builder(this).setTitle(group == null ? "新建分组" : "修改分组名称").setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String name = input.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            CustomToast.show(ToolGuestGroupManageActivity.this, "分组名称不能为空");
                            return;
                        }
                        MiniToolGuestGroup changed = new MiniToolGuestGroup();
                        changed.setName(name);
                        if (group == null) {
                            HttpClient.getInstance().post(ApiUrls.toolGuestGroupUrl, changed, params, new JsonCallback<MiniToolGuestGroup>(MiniToolGuestGroup.class) {
                                @Override
                                public void onSuccess(MiniToolGuestGroup result) {
                                    groups.add(result);
                                    showGroups(true);
                                }
                            });
                            return;
                        }
                        changed.setId(group.getId());
                        HttpClient.getInstance().put(String.format(ApiUrls.toolGuestGroupByIdUrl, group.getId()), changed, params, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean success) {
                                if (success) {
                                    group.setName(name);
                                    showGroups(true);
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void delete(final MiniToolGuestGroup group) {
        new AlertDialog.Builder(this).setMessage(String.format("删除分组“%s”？组内宾客将移到未分组", group.getName()))
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpClient.getInstance().delete(String.format(ApiUrls.toolGuestGroupByIdUrl, group.getId()), null, params, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean success) {
                                if (success) {
                                    groups.remove(group);
                                    showGroups(true);
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", null).show();
    }
}
