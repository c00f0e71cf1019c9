package com.selnoto.android.ui.tool;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.CityManager;
import com.selnoto.common.mini.domain.MiniCity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结婚登记：当前城市的婚姻登记处（名称、地址、电话）
 */
public class RegistrationActivity extends ToolbarActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_registration);
        setTitle("结婚登记");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.list_office)).setAdapter(adapter);

        Map<String, String> params = new HashMap<>();
        MiniCity city = CityManager.getCurrentCity();
        if (city != null) {
            params.put("city", city.getCity());
        }
        HttpClient.getInstance().get(ApiUrls.registryOfficeListUrl, params, new ListCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onSuccess(List<JSONObject> offices) {
                if (offices == null) return;
                for (JSONObject office : offices) {
                    adapter.add(String.format("%s\n%s\n%s", office.getString("name"), office.getString("address"), office.getString("phone")));
                }
            }
        });
    }
}
