/*
 * Editor for creating or changing a MiniTimeTask shared by a couple. It covers the task text, an
 * estimated finish date and who finishes it: the user, the lover or nobody. init reads the lover,
 * an optional task and needService from the intent, fills the views from an existing task and
 * remembers its original values. Posting checks that the text is not empty, copies the view state
 * into task and stops without saving if nothing changed. Saving either hands the task to
 * PostTimeService and closes, or posts it to /timeTask or /timeTask/update and returns the saved
 * task under "task".
 */
package com.selnoto.android.activity.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.service.PostTimeService;
import com.selnoto.android.ui.dialog.TimeSelectDateDialog;
import com.selnoto.common.mini.domain.MiniTimeLover;
import com.selnoto.common.mini.domain.MiniTimeTask;

import java.util.Date;
import java.util.Locale;

public class TimeTaskPostActivity extends BaseActivity {

    /**
     * The date text and date icon are exclusive: exactly one of them shows, depending on whether
     * the task has a date.
     */
    @BindView(R.id.tv_date)
    TextView dateTV;
    @BindView(R.id.iv_post)
    ImageView postIV;
    @BindView(R.id.et_content)
    EditText contextET;

    @BindView(R.id.iv_date)
    ImageView dateIV;

    @BindView(R.id.tv_finish_me)
    TextView finishMeTV;

    @BindView(R.id.tv_finish_other)
    TextView finishOtherTV;

    private MiniTimeLover lover;
    private MiniTimeTask task;

    /**
     * Snapshot used by isUnchanged. For a new task these stay null and 0, so a new task never
     * counts as unchanged.
     */
    private Date originalDate;
    private String originalContent;
    private long originalFinishCid;

    /**
     * True hands saving to PostTimeService. False posts directly and waits for the response.
     */
    private boolean needService;

    /**
     * Set only when no task extra was given. It chooses /timeTask over /timeTask/update.
     */
    private boolean isNew;

    /**
     * A null task means a new task is created.
     */
    public static Intent createIntent(Activity activity, MiniTimeLover lover, @Nullable MiniTimeTask task, boolean needService) {
        Intent intent = new Intent(activity, TimeTaskPostActivity.class);
        intent.putExtra("lover", lover);
        intent.putExtra("task", task);
        intent.putExtra("need_service", needService);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_task_post);
        init();
    }

    @OnClick({R.id.tv_date, R.id.iv_date})
    void selectDate() {
        // The dialog opens on the task's current date, which may be null. A picked date is written
        // into task at once and shown as month and day, for example "03月07日".
        new TimeSelectDateDialog(this, task.getEstimatedFinishTime(), new TimeSelectDateDialog.DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                task.setEstimatedFinishTime(date);
                dateTV.setText(String.format(Locale.CHINA, "%1$tm月%1$td日", date));
                dateIV.setVisibility(View.GONE);
                dateTV.setVisibility(View.VISIBLE);
            }
        }).show();
    }

    @OnClick({R.id.tv_finish_me, R.id.tv_finish_other})
    void selectFinishTarget(View view) {
        // Tapping works as a toggle within the parent. All siblings are cleared, and the tapped
        // one is selected unless it was already selected. With "me" selected, tapping "me" leaves
        // nobody, and tapping "other" selects only "other".
        boolean alreadySelected = view.isSelected();
        ViewUtils.unselectChildren((View) view.getParent());

        if (!alreadySelected) {
            ViewUtils.select(view);
        }
    }

    @OnClick(R.id.iv_post)
    void clickPost() {
        if (checkContent()) {
            save();
        }
    }

    /**
     * Gives every close the bottom sheet's enter and exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
    }

    private void init() {
        Window window = getWindow();
        // Full width and content height pinned to the bottom, so the activity sits as a bottom
        // sheet over the previous screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
        ButterKnife.bind(this);

        lover = (MiniTimeLover) getIntent().getSerializableExtra("lover");
        task = (MiniTimeTask) getIntent().getSerializableExtra("task");
        needService = getIntent().getBooleanExtra("need_service", false);
        // The keyboard's done action clicks the post button, so it takes the same check-and-save
        // path.
        contextET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    postIV.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        if (task != null) {
            if (task.getEstimatedFinishTime() != null) {
                dateTV.setText(String.format("%1$tm月%1$td日", task.getEstimatedFinishTime()));
                originalDate = task.getEstimatedFinishTime();
                dateIV.setVisibility(View.GONE);
                dateTV.setVisibility(View.VISIBLE);
            } else {
                dateIV.setVisibility(View.VISIBLE);
                dateTV.setVisibility(View.GONE);
            }

            contextET.setText(task.getContent());
            originalContent = task.getContent();

            originalFinishCid = task.getFinishCid();
            // The finisher id is matched against the current user and then the lover's cid.
            // Anything else, such as 0, leaves both choices cleared.
            if (task.getFinishCid() == DalneLixApplicationLike.user.getId()) {
                ViewUtils.select(finishMeTV);
            } else if (task.getFinishCid() == lover.getLoverCid()) {
                ViewUtils.select(finishOtherTV);
            } else {
                ViewUtils.unselectChildren((View) finishMeTV.getParent());
            }

        } else {
            // A blank task with no originals recorded. Its fields are filled in save.
            task = new MiniTimeTask();
            isNew = true;
        }
    }

    private boolean checkContent() {
        // Only empty text is rejected, so text of spaces alone passes.
        if (contextET.getText().length() == 0) {
            ToastUtil.show(this, "请输入事项内容");
            return false;
        }

        return true;
    }

    private void save() {
        // The lover id and creator cid are set again on every save, for both new and existing
        // tasks.
        task.setLoverId(lover.getId());
        task.setCid(DalneLixApplicationLike.user.getId());
        task.setContent(contextET.getText().toString());

        if (finishMeTV.isSelected()) {
            task.setFinishCid(DalneLixApplicationLike.user.getId());
        } else if (finishOtherTV.isSelected()) {
            task.setFinishCid(lover.getLoverCid());
        } else {
            // 0 records that nobody was chosen to finish the task.
            task.setFinishCid(0);
        }

        // isUnchanged closes the screen itself when it returns true.
        if (isUnchanged()) {
            return;
        }

        if (needService) {
            // The service takes the task and the screen closes at once, without waiting for the
            // save or setting a result.
            PostTimeService.start(this, task, 3, null);
            finish();
        } else {
            ApiClient.post(isNew ? "/timeTask" : "/timeTask/update", task, null, new ApiCallback(MiniTimeTask.class) {

                @Override
                public void onSuccess(Object result) {
                    onResult((MiniTimeTask) result);
                }

                // On failure the screen stays open with no message.
                @Override
                public void onFailure() {

                }

                public void onResult(MiniTimeTask newTask) {
                    // A null saved task leaves the screen open with no result.
                    if (newTask != null) {
                        ToastUtil.show(TimeTaskPostActivity.this, "保存成功");

                        Intent intent = new Intent();
                        intent.putExtra("task", newTask);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    // 内容、完成人和日期都未修改时直接关闭页面
    private boolean isUnchanged() {
        // Changed text, a changed finisher or a null original text counts as a change. For
        // example, original "buy rings" with finisher 0 and no date, where the user only picks a
        // date, passes this check. The date test below then returns false and the task is saved.
        if (originalContent == null || !contextET.getText().toString().equals(originalContent) || originalFinishCid != task.getFinishCid()) {
            return false;
        }

        // Both dates null, or equal dates, mean nothing changed, so the screen closes without a
        // request.
        if (originalDate == null && task.getEstimatedFinishTime() == null) {
            finish();
            return true;
        } else if (originalDate != null && originalDate.equals(task.getEstimatedFinishTime())) {
            finish();
            return true;
        }

        return false;
    }
}
