package com.prireno.tools;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.tool.weddingtask.WeddingTaskMainActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WeddingTaskTest extends ToolTest {

    int hall;
    JSONObject cake;

    @Before
    public void tasks() {
        JSONObject group = row("todoGroup", "groupId", groupId, "title", "婚宴", "color", "#ff7b91");
        hall = group.getIntValue("id");
        cake = row("todoTask", "groupId", groupId, "todoGroupId", hall, "title", "订蛋糕", "taskGroup", group.clone(), "star", false, "finished", false, "assignMembers", new JSONArray());
        row("todoTask", "groupId", groupId, "todoGroupId", hall, "title", "订酒店", "taskGroup", group.clone(), "star", false, "finished", false, "assignMembers", new JSONArray());
    }

    WeddingTaskMainActivity tasksScreen() {
        HomeActivity home = toolsTab();
        waitFor("the group", () -> text(home.findViewById(R.id.tool_guest_description)).length() > 0);
        settle();
        home.findViewById(R.id.tool_task).performClick();
        WeddingTaskMainActivity main = follow(home, WeddingTaskMainActivity.class);
        waitFor("the tasks", () -> texts(main.findViewById(R.id.rv_all_task), R.id.tv_title).size() == 2);
        return main;
    }

    @Test
    public void listStarAndFinishTasks() {
        WeddingTaskMainActivity main = tasksScreen();
        View list = main.findViewById(R.id.rv_all_task);
        assertTrue(texts(list, R.id.tv_title).containsAll(Arrays.asList("订蛋糕", "订酒店")));
        rowOf(list, "订蛋糕").findViewById(R.id.cb_mark).performClick();
        waitFor("the star", () -> store().table("todoTask").get(cake.getIntValue("id")).getBooleanValue("star"));
        waitFor("the starred mark", () -> rowOf(list, "订蛋糕").findViewById(R.id.cb_mark).isSelected());
        rowOf(list, "订蛋糕").findViewById(R.id.cb_complete).performClick();
        waitFor("the finish", () -> store().table("todoTask").get(cake.getIntValue("id")).getBooleanValue("finished"));
        waitFor("the finished mark", () -> rowOf(list, "订蛋糕").findViewById(R.id.cb_complete).isSelected());
        rowOf(list, "订蛋糕").findViewById(R.id.cb_complete).performClick();
        waitFor("the reopening", () -> !store().table("todoTask").get(cake.getIntValue("id")).getBooleanValue("finished"));
    }
}
