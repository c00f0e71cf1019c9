/*
 * Lets the user rate the service roles on an order, each with a GradeProgressView, before
 * submitting the results. onCreate binds the annotated fields and then initViews reads the order;
 * if the order has no planning, the planning-case and planner rows are hidden. Each grade change
 * rewrites the matching row's label text and colour. Tapping OK runs validateGrades and, only if
 * every required row has a grade, submitGrades posts them to /returnVisit and finishes with
 * RESULT_OK. The planning flag is shared by these steps, so hidden rows are neither checked nor
 * sent.
 */
package com.selnoto.android.activity.select;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.SelectPhotoOrder;
import com.selnoto.android.ui.GradeProgressView;

import java.util.HashMap;
import java.util.Map;

/**
 * 选片流程中对服务评分的界面
 */
public class SelectGradeActivity extends BaseActivity implements GradeProgressView.OnGradeChangeListener {

    /**
     * The grade that maps to the middle label; the other grades in onGradeChanged are written as
     * literals.
     */
    private static final int NORMAL = 3;

    private SelectPhotoOrder order;
    /**
     * Cached once from the order in initViews, then read by validateGrades and submitGrades so
     * both agree on which rows count.
     */
    private boolean planning;

    @BindView(R.id.ll_planning_case)
    LinearLayout mLlPlanningCase;
    @BindView(R.id.ll_planner)
    LinearLayout mLlPlanner;

    @BindView(R.id.tv_score_title)
    TextView mTvScoreTitle;
    @BindView(R.id.tv_planning_case)
    TextView mTvPlanningCase;
    @BindView(R.id.tv_planner)
    TextView mTvPlanner;
    @BindView(R.id.tv_dresser)
    TextView mTvDresser;
    @BindView(R.id.tv_make_up_artist)
    TextView mTvMakeUpArtist;
    @BindView(R.id.tv_photographer_assistant)
    TextView mTvPhotographerAssistant;
    @BindView(R.id.tv_photographer)
    TextView mTvPhotographer;

    @BindView(R.id.gpv_planning_case)
    GradeProgressView mGpvPlanningCase;
    @BindView(R.id.gpv_planner)
    GradeProgressView mGpvPlanner;
    @BindView(R.id.gpv_dresser)
    GradeProgressView mGpvDresser;
    @BindView(R.id.gpv_make_up_artist)
    GradeProgressView mGpvMakeUpArtist;
    @BindView(R.id.gpv_photographer_assistant)
    GradeProgressView mGpvPhotographerAssistant;
    @BindView(R.id.gpv_photographer)
    GradeProgressView mGpvPhotographer;

    /**
     * The extra key "orderStatus" must match the one read in initViews.
     */
    public static void start(Activity activity, SelectPhotoOrder order, int requestCode) {
        Intent intent = new Intent(activity,SelectGradeActivity.class);
        intent.putExtra("orderStatus",order);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_grade_before_pay);
        // Binding has to follow setContentView, because the fields are looked up in the inflated
        // content. It also has to precede initViews, which uses those fields.
        ButterKnife.bind(this);
        initViews();
    }

    /**
     * 初始化界面数据
     */
    private void initViews(){
        order = (SelectPhotoOrder) getIntent().getSerializableExtra("orderStatus");
        planning = order.isPlanning();

        if (!planning){ // 没有策划
            mLlPlanningCase.setVisibility(View.GONE);
            mLlPlanner.setVisibility(View.GONE);
            // 5-1 evaluates to 4, the dresser, make-up artist, photographer assistant and
            // photographer rows that remain once the two planning rows are hidden. With planning,
            // the title keeps the layout's own text.
            mTvScoreTitle.setText(String.format("提交结果前，请你为我们的%d项服务评分！让我们可以持续改善服务！",
                    (5-1)));
        }

        // Listeners are attached to all six views even when the planning rows are hidden. Hidden
        // views simply produce no changes.
        mGpvPlanningCase.setOnGradeChangeListener(this);
        mGpvPlanner.setOnGradeChangeListener(this);
        mGpvMakeUpArtist.setOnGradeChangeListener(this);
        mGpvDresser.setOnGradeChangeListener(this);
        mGpvPhotographerAssistant.setOnGradeChangeListener(this);
        mGpvPhotographer.setOnGradeChangeListener(this);
    }


    @Override
    public void onGradeChanged(GradeProgressView gradeProgressView, float grade) {

        // The view id picks which label to update. Each branch applies the same grade-to-text and
        // grade-to-colour table, so a change to the wording or colours must be repeated in all six
        // branches.
        switch (gradeProgressView.getId()) {
            case R.id.gpv_planning_case:
                // The grade is truncated to an int, so 3.7 shows the label for 3. A value below 1,
                // such as 0 or 0.5, matches no case and leaves the label as it was.
                switch ((int) grade) {
                    case 1:
                        mTvPlanningCase.setText("失望");
                        mTvPlanningCase.setTextColor(Color.parseColor("#9b9b9b"));
                        // Grade 1 gets its own colour, 2 and 3 share a second colour, and 4 and 5
                        // share a third.
                        break;
                    case 2:
                        mTvPlanningCase.setText("不满");
                        mTvPlanningCase.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case NORMAL:
                        mTvPlanningCase.setText("一般");
                        mTvPlanningCase.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case 4:
                        mTvPlanningCase.setText("满意");
                        mTvPlanningCase.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                    case 5:
                        mTvPlanningCase.setText("非常满意");
                        mTvPlanningCase.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                }
                break;
            case R.id.gpv_planner:
                switch ((int) grade) {
                    case 1:
                        mTvPlanner.setText("失望");
                        mTvPlanner.setTextColor(Color.parseColor("#9b9b9b"));
                        break;
                    case 2:
                        mTvPlanner.setText("不满");
                        mTvPlanner.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case NORMAL:
                        mTvPlanner.setText("一般");
                        mTvPlanner.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case 4:
                        mTvPlanner.setText("满意");
                        mTvPlanner.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                    case 5:
                        mTvPlanner.setText("非常满意");
                        mTvPlanner.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                }
                break;
            case R.id.gpv_dresser:
                switch ((int) grade) {
                    case 1:
                        mTvDresser.setText("失望");
                        mTvDresser.setTextColor(Color.parseColor("#9b9b9b"));
                        break;
                    case 2:
                        mTvDresser.setText("不满");
                        mTvDresser.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case NORMAL:
                        mTvDresser.setText("一般");
                        mTvDresser.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case 4:
                        mTvDresser.setText("满意");
                        mTvDresser.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                    case 5:
                        mTvDresser.setText("非常满意");
                        mTvDresser.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                }
                break;
            case R.id.gpv_make_up_artist:
                switch ((int) grade) {
                    case 1:
                        mTvMakeUpArtist.setText("失望");
                        mTvMakeUpArtist.setTextColor(Color.parseColor("#9b9b9b"));
                        break;
                    case 2:
                        mTvMakeUpArtist.setText("不满");
                        mTvMakeUpArtist.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case NORMAL:
                        mTvMakeUpArtist.setText("一般");
                        mTvMakeUpArtist.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case 4:
                        mTvMakeUpArtist.setText("满意");
                        mTvMakeUpArtist.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                    case 5:
                        mTvMakeUpArtist.setText("非常满意");
                        mTvMakeUpArtist.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                }
                break;
            case R.id.gpv_photographer_assistant:
                switch ((int) grade) {
                    case 1:
                        mTvPhotographerAssistant.setText("失望");
                        mTvPhotographerAssistant.setTextColor(Color.parseColor("#9b9b9b"));
                        break;
                    case 2:
                        mTvPhotographerAssistant.setText("不满");
                        mTvPhotographerAssistant.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case NORMAL:
                        mTvPhotographerAssistant.setText("一般");
                        mTvPhotographerAssistant.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case 4:
                        mTvPhotographerAssistant.setText("满意");
                        mTvPhotographerAssistant.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                    case 5:
                        mTvPhotographerAssistant.setText("非常满意");
                        mTvPhotographerAssistant.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                }
                break;
            case R.id.gpv_photographer:
                switch ((int) grade) {
                    case 1:
                        mTvPhotographer.setText("失望");
                        mTvPhotographer.setTextColor(Color.parseColor("#9b9b9b"));
                        break;
                    case 2:
                        mTvPhotographer.setText("不满");
                        mTvPhotographer.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case NORMAL:
                        mTvPhotographer.setText("一般");
                        mTvPhotographer.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case 4:
                        mTvPhotographer.setText("满意");
                        mTvPhotographer.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                    case 5:
                        mTvPhotographer.setText("非常满意");
                        mTvPhotographer.setTextColor(Color.parseColor("#ffbe0a"));
                        break;
                }
                break;

        }
    }

    /**
     * The binding class routes taps on tv_ok here through a debouncing listener.
     */
    @OnClick({R.id.tv_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                // Nothing is sent until every required row has a grade; on failure, validateGrades
                // has already shown its message.
                if (validateGrades()) {
                    submitGrades();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查各项服务是否都已评分（评分不大于0视为未评分），有策划时还检查策划案和策划师
     */
    private boolean validateGrades() {
        // Checks run top to bottom and stop at the first unrated row, so only one message appears
        // per tap. Fixing that row reveals the next missing one, if any.
        if (planning) {
            if (mGpvPlanningCase.getGrade() <= 0) {
                showToast("您还没完成对策划案的评价");
                return false;
            }
            if (mGpvPlanner.getGrade() <= 0) {
                showToast("您还没完成对策划师的评价");
                return false;
            }
        }
        // These four rows are required whether or not the order has planning.
        if (mGpvDresser.getGrade() <= 0) {
            showToast("您还没完成对礼服师的评价");
            return false;
        }
        if (mGpvMakeUpArtist.getGrade() <= 0) {
            showToast("您还没完成对化妆师的评价");
            return false;
        }
        if (mGpvPhotographerAssistant.getGrade() <= 0) {
            showToast("您还没完成对摄影助理的评价");
            return false;
        }
        if (mGpvPhotographer.getGrade() <= 0) {
            showToast("您还没完成对摄影师的评价");
            return false;
        }
        return true;
    }

    /**
     * 提交评价结果
     */
    private void submitGrades() {
        // The loading indicator is hidden in both callback paths below, so every request ends with
        // it cleared.
        showLoadingPB();
        Map<String, Object> params = new HashMap<>();
        params.put("followOrderId", order.followOrderId);
        // The two planning grades are added only when those rows are shown, matching what
        // validateGrades checked.
        if (planning) {
            params.put("planningCaseGrade", mGpvPlanningCase.getGrade());
            params.put("plannerGrade", mGpvPlanner.getGrade());
        }
        params.put("dresserGrade", mGpvDresser.getGrade());
        params.put("makeUpArtistGrade", mGpvMakeUpArtist.getGrade());
        params.put("photographerAssistantGrade", mGpvPhotographerAssistant.getGrade());
        params.put("photographerGrade", mGpvPhotographer.getGrade());

        // The callback is built with Void.class, so the success result is cast to Void and not
        // otherwise used.
        ApiClient.request("/returnVisit", params, null, new ApiCallback(Void.class) {

            @Override
            public void onSuccess(Object result) {
                handleSuccess((Void) result);
            }

            @Override
            public void onFailure() {
                // On failure only the indicator is hidden. The screen stays open with its grades
                // intact, so tapping OK again resubmits them.
                SelectGradeActivity.this.hideLoadingPB();
            }

            // setResult is called before finish, so the caller that used startActivityForResult
            // receives RESULT_OK.
            public void handleSuccess(Void aVoid) {
                SelectGradeActivity.this.hideLoadingPB();
                SelectGradeActivity.this.showToast("评价成功");
                SelectGradeActivity.this.setResult(RESULT_OK);
                SelectGradeActivity.this.finish();
            }
        });
    }
}
