/*
 * Collects a task's content, an optional estimated finish date and which of two people finishes
 * it, either for a new task or for one passed in the launching intent. initialize reads the intent
 * extras and fills the views from any existing task. submitTask copies the view state back into
 * the task, closes without saving when an edit changed nothing, and otherwise hands the task to
 * PostTimeService or posts it over HTTP. After a successful post, the server's copy of the task is
 * returned as the activity result. The window is laid out as a full-width panel anchored to the
 * bottom of the screen.
 */
package com.selnoto.android.ui.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.service.PostTimeService;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.dialog.TimeSelectDateDialog;
import com.selnoto.common.mini.domain.MiniTimeLover;
import com.selnoto.common.mini.domain.MiniTimeTask;

import java.util.Date;
import java.util.Locale;

public class TimeTaskPostActivity extends BaseActivity {

    @BindView(R.id.iv_date)
    ImageView dateIV;
    @BindView(R.id.tv_date)
    TextView dateTV;
    @BindView(R.id.et_content)
    EditText contextET;
    @BindView(R.id.tv_finish_me)
    TextView finishMeTV;
    @BindView(R.id.tv_finish_other)
    TextView finishOtherTV;
    @BindView(R.id.iv_post)
    ImageView postIV;

    /**
     * lover supplies the lover id and the partner's customer id; task is never null once
     * initialize has run, because a fresh MiniTimeTask is created when none was passed.
     */
    private MiniTimeLover lover;
    private MiniTimeTask task;
    /**
     * Holds the task's date as it was when the screen opened, not the date picked later;
     * isUnchanged compares it against the task's current date.
     */
    private Date selectedDate;
    private boolean isNewTask;
    private boolean needService;

    /**
     * Snapshot of the edited task's content and finisher id. A null originalContent makes
     * isUnchanged always report a change, so new tasks are always submitted.
     */
    private String originalContent;
    private long originalFinishCid;

    /**
     * task may be null to create a new task; needService chooses between posting through
     * PostTimeService and posting directly over HTTP.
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
        initialize();
    }

    @OnClick({R.id.iv_date, R.id.tv_date})
    void selectDate() {
        // The picker opens on the task's current date, which may be null. The chosen date goes
        // straight into task, and the label is switched on in place of the calendar icon. task is
        // dereferenced here, so this relies on initialize having run.
        TimeSelectDateDialog timeSelectDateDialog = new TimeSelectDateDialog(this, task.getEstimatedFinishTime(), new TimeSelectDateDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                task.setEstimatedFinishTime(date);
                // Shows the date as a two-digit month and day, for example the 5th of March gives
                // 03 and 05.
                dateTV.setText(String.format(Locale.CHINA, "%1$tm月%1$td日", date));
                dateIV.setVisibility(View.GONE);
                dateTV.setVisibility(View.VISIBLE);
            }
        });
        timeSelectDateDialog.show();
    }

    @OnClick({R.id.tv_finish_me, R.id.tv_finish_other})
    void selectFinishTarget(View view) {
        // Acts as a toggle. Clicking the selected option clears everything under its parent and
        // leaves it cleared. Clicking an unselected option clears the parent first and then
        // selects the clicked view.
        boolean isSelected = view.isSelected();
        ViewUtils.deselectRecursively((View) view.getParent());
        if (!isSelected) {
            ViewUtils.selectRecursively(view);
        }
    }

    @OnClick(R.id.iv_post)
    void clickPost() {
        if (validateContent()) {
            submitTask();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the same bottom slide animation used on open, so the panel also slides out when
        // it closes.
        overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
    }

    private void initialize() {
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
        ButterKnife.bind(this);
        lover = (MiniTimeLover) getIntent().getSerializableExtra("lover");
        task = (MiniTimeTask) getIntent().getSerializableExtra("task");
        needService = getIntent().getBooleanExtra("need_service", false);

        // The keyboard's Done action is routed through the post button, so it goes through the
        // same validation and submit path as a tap.
        contextET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    postIV.performClick();
                    return true;
                }
                return false;
            }
        });

        if (task != null) {
            if (task.getEstimatedFinishTime() != null) {
                dateTV.setText(String.format("%1$tm月%1$td日", task.getEstimatedFinishTime()));
                selectedDate = task.getEstimatedFinishTime();
                dateIV.setVisibility(View.GONE);
                dateTV.setVisibility(View.VISIBLE);
            } else {
                dateIV.setVisibility(View.VISIBLE);
                dateTV.setVisibility(View.GONE);
            }
            contextET.setText(task.getContent());
            originalContent = task.getContent();
            originalFinishCid = task.getFinishCid();
            // The finisher is matched against the current user first and then the lover. Any other
            // id, including 0, leaves both options cleared.
            if (task.getFinishCid() == DalneLixApplicationLike.user.getId()) {
                ViewUtils.selectRecursively(finishMeTV);
            } else if (task.getFinishCid() == lover.getLoverCid()) {
                ViewUtils.selectRecursively(finishOtherTV);
            } else {
                //neither
                ViewUtils.deselectRecursively((View) finishMeTV.getParent());
            }
        } else {
            task = new MiniTimeTask();
            isNewTask = true;
        }
    }

    private boolean validateContent() {
        if (contextET.getText().length() == 0) {
            CustomToast.show(this, "请输入事项内容");
            return false;
        }
        return true;
    }

    /**
     * The task is always stamped with the lover id and the current user as creator. A finisher id
     * of 0 records that neither option is selected.
     */
    private void submitTask() {
        task.setLoverId(lover.getId());
        task.setCid(DalneLixApplicationLike.user.getId());
        task.setContent(contextET.getText().toString());
        if (finishMeTV.isSelected()) {
            task.setFinishCid(DalneLixApplicationLike.user.getId());
        } else if (finishOtherTV.isSelected()) {
            task.setFinishCid(lover.getLoverCid());
        } else {
            task.setFinishCid(0);
        }

        // isUnchanged closes the activity itself when nothing changed, so returning here leaves
        // nothing to post and sets no result.
        if (isUnchanged()) {
            return;
        }

        if (needService) {
            PostTimeService.start(this, task, 3, null);
            // The service path closes right away without setting a result.
            finish();
        } else {
            String url = isNewTask ? ApiUrls.timeTaskUrl : ApiUrls.timeTaskUpdateUrl;
            HttpClient.getInstance().post(url, task, null, new JsonCallback<MiniTimeTask>(MiniTimeTask.class) {
                @Override
                public void onSuccess(MiniTimeTask object) {
                    // The activity only closes and returns the saved task when the response body
                    // parses to a non-null task; otherwise it stays open.
                    if (object != null) {
                        CustomToast.show(TimeTaskPostActivity.this, "保存成功");
                        Intent data = new Intent();
                        data.putExtra("task", object);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Any change to content or finisher counts as a change. The date counts as unchanged only when
     * it was and still is null, or when it equals the original date. An original date that was
     * null but has since been picked falls through to false.
     */
    private boolean isUnchanged() {
        if (originalContent == null) {
            return false;
        }
        if (!contextET.getText().toString().equals(originalContent) || originalFinishCid != task.getFinishCid()) {
            return false;
        }
        if (selectedDate == null && task.getEstimatedFinishTime() == null) {
            finish();
            return true;
        }
        if (selectedDate != null && selectedDate.equals(task.getEstimatedFinishTime())) {
            finish();
            return true;
        }
        return false;
    }
}
