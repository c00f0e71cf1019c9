package com.prireno.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.tool.weddingtask.CreateTaskGroupActivity;
import com.selnoto.android.ui.tool.weddingtask.TaskGroupActivity;
import com.selnoto.android.ui.tool.weddingtask.WeddingTaskDetailActivity;
import com.selnoto.android.ui.tool.weddingtask.WeddingTaskHistoryActivity;
import com.selnoto.android.ui.tool.weddingtask.WeddingTaskMainActivity;
import com.selnoto.android.ui.tool.weddingtask.WeddingTaskPostActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        waitFor("the group", () -> text(home.findViewById(R.id.img_tool_cash_gift_amount)).length() > 0);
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

    @Test
    public void reopenAStarredTaskOfAnotherGroup() {
        JSONObject dress = row("todoGroup", "groupId", groupId, "title", "婚纱", "color", "#7bb4ff");
        JSONObject fitting = row("todoTask", "groupId", groupId, "todoGroupId", dress.getIntValue("id"), "title", "试婚纱", "taskGroup", dress.clone(),
                "star", true, "finished", true, "assignMembers", new JSONArray());
        WeddingTaskMainActivity main = tasksScreen();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        View starred = main.findViewById(R.id.rv_important_task);
        waitFor("the starred task", () -> rowOf(starred, "试婚纱") != null && rowOf(starred, "试婚纱").findViewById(R.id.cb_complete).isSelected());
        rowOf(starred, "试婚纱").findViewById(R.id.cb_complete).performClick();
        waitFor("the reopening", () -> !store().table("todoTask").get(fitting.getIntValue("id")).getBooleanValue("finished"));
        waitFor("the reopened mark", () -> rowOf(starred, "试婚纱") != null && !rowOf(starred, "试婚纱").findViewById(R.id.cb_complete).isSelected());
    }

    @Test
    public void addATaskAndATaskGroupUpToEight() {
        WeddingTaskMainActivity main = tasksScreen();
        main.findViewById(R.id.fab_create_task).performClick();
        WeddingTaskPostActivity post = follow(main, WeddingTaskPostActivity.class);
        waitFor("the groups", () -> rowOf(post.findViewById(R.id.recycler_group), "婚宴") != null);
        assertEquals("婚宴", text(post.findViewById(R.id.tv_group)));
        EditText title = post.findViewById(R.id.et_content);
        title.setText("试婚纱");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the task", () -> store().table("todoTask").first(t -> "试婚纱".equals(t.getString("title")) && t.getIntValue("groupId") == groupId) != null);
        assertEquals(hall, store().table("todoTask").first(t -> "试婚纱".equals(t.getString("title")) && t.getIntValue("groupId") == groupId).getIntValue("todoGroupId"));

        WeddingTaskPostActivity next = Robolectric.buildActivity(WeddingTaskPostActivity.class, post.getIntent()).setup().get();
        waitFor("the groups", () -> rowOf(next.findViewById(R.id.recycler_group), "婚宴") != null);
        ((ViewGroup) next.findViewById(R.id.recycler_group)).getChildAt(0).performClick();
        CreateTaskGroupActivity create = follow(next, CreateTaskGroupActivity.class);
        ((EditText) create.findViewById(R.id.et_name)).setText("婚纱");
        create.findViewById(R.id.btn_ok).performClick();
        waitFor("the task group", () -> store().table("todoGroup").where(g -> g.getIntValue("groupId") == groupId).size() == 2);

        for (int i = 3; i <= 8; i++) row("todoGroup", "groupId", groupId, "title", "分组" + i);
        WeddingTaskPostActivity again = Robolectric.buildActivity(WeddingTaskPostActivity.class, post.getIntent()).setup().get();
        ViewGroup all = again.findViewById(R.id.recycler_group);
        waitFor("eight groups", () -> texts(all, R.id.tv_name).size() == 8);
        all.getChildAt(0).performClick();
        assertEquals("目前最多只能创建8个分组哦", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void renameATaskGroup() {
        WeddingTaskMainActivity main = tasksScreen();
        main.findViewById(R.id.iv_edit_group).performClick();
        TaskGroupActivity edit = follow(main, TaskGroupActivity.class);
        Shadows.shadowOf((ListView) edit.findViewById(R.id.list_group)).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("喜宴");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new name", () -> "喜宴".equals(store().table("todoGroup").get(hall).getString("title")));
    }

    @Test
    public void aNewCoupleAddsAFirstTask() {
        store().table("customerGroup").delete(groupId);
        HomeActivity home = toolsTab();
        waitFor("the group", () -> text(home.findViewById(R.id.img_tool_cash_gift_amount)).length() > 0);
        home.findViewById(R.id.tool_task).performClick();
        WeddingTaskMainActivity main = follow(home, WeddingTaskMainActivity.class);
        waitFor("the first task group", () -> texts(main.findViewById(R.id.group_indicator), R.id.tv_title).contains("婚纱摄影"));
        main.findViewById(R.id.fab_create_task).performClick();
        WeddingTaskPostActivity post = follow(main, WeddingTaskPostActivity.class);
        waitFor("the task's group", () -> "婚纱摄影".equals(text(post.findViewById(R.id.tv_group))));
        EditText title = post.findViewById(R.id.et_content);
        title.setText("拍婚纱照");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the first task", () -> store().table("todoTask").first(t -> "拍婚纱照".equals(t.getString("title")) && t.getIntValue("groupId") == group().getIntValue("id")) != null);
        assertEquals("婚纱摄影", store().table("todoTask").first(t -> "拍婚纱照".equals(t.getString("title"))).getJSONObject("taskGroup").getString("title"));
    }

    @Test
    public void editATaskAndSeeTheHistory() {
        WeddingTaskMainActivity main = tasksScreen();
        View list = main.findViewById(R.id.rv_all_task);
        rowOf(list, "订酒店").performClick();
        WeddingTaskDetailActivity detail = follow(main, WeddingTaskDetailActivity.class);
        EditText title = detail.findViewById(R.id.et_content);
        assertEquals("订酒店", title.getText().toString());
        title.setText("订酒店席");
        Shadows.shadowOf(detail).clickMenuItem(R.id.menu_save);
        waitFor("the edit", () -> store().table("todoTask").first(t -> "订酒店席".equals(t.getString("title")) && t.getIntValue("groupId") == groupId) != null);
        rowOf(list, "订蛋糕").findViewById(R.id.cb_complete).performClick();
        waitFor("the finish", () -> store().table("todoTask").get(cake.getIntValue("id")).getBooleanValue("finished"));

        main.findViewById(R.id.iv_more).performClick();
        Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView().findViewById(R.id.tv_history).performClick();
        WeddingTaskHistoryActivity history = follow(main, WeddingTaskHistoryActivity.class);
        waitFor("the history", () -> texts(history.findViewById(R.id.recycler), R.id.content).equals(Arrays.asList("完成了任务 订蛋糕", "编辑了任务 订酒店席")));
        assertEquals(Arrays.asList("本月"), texts(history.findViewById(R.id.recycler), R.id.title));
        assertEquals(Arrays.asList("小周", "小周"), texts(history.findViewById(R.id.recycler), R.id.name));
    }

    @Test
    public void starringATaskKeepsTheTypedTitle() {
        WeddingTaskMainActivity main = tasksScreen();
        rowOf(main.findViewById(R.id.rv_all_task), "订酒店").performClick();
        WeddingTaskDetailActivity detail = follow(main, WeddingTaskDetailActivity.class);
        EditText title = detail.findViewById(R.id.et_content);
        title.setText("订酒店席");
        detail.findViewById(R.id.iv_collect).performClick();
        assertEquals("订酒店席", title.getText().toString());
    }
}
