/*
 * Collects grades for the shoot's service roles, labels each grade as it changes, and posts all
 * grades in one request. The opener passes a SelectPhotoOrder under the key orderStatus. initData
 * reads it and, when the order has no planning service, hides the planning-case and planner rows
 * and tells the user that four services are to be graded. Every GradeProgressView reports to
 * onGradeChanged, which updates the text and colour beside it. Tapping OK runs validateGrades and,
 * only when every shown row has a grade, submitGrades, which finishes with RESULT_OK on success
 * and stays open on failure.
 */
package com.selnoto.android.ui.select;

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
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.SelectPhotoOrder;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.GradeProgressView;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class SelectGradeActivity extends ToolbarActivity implements GradeProgressView.OnGradeChangeListener {

    /**
     * Each bound field is filled by SelectGradeActivity_ViewBinding when ButterKnife.bind runs in
     * onCreate, so none of them can be used before that call.
     */
    @BindView(R.id.ll_planning_case)
    LinearLayout mLlPlanningCase;
    @BindView(R.id.ll_planner)
    LinearLayout mLlPlanner;
    @BindView(R.id.tv_score_title)
    TextView mTvScoreTitle;
    @BindView(R.id.gpv_planning_case)
    GradeProgressView mGpvPlanningCase;
    @BindView(R.id.tv_planning_case)
    TextView mTvPlanningCase;
    @BindView(R.id.gpv_planner)
    GradeProgressView mGpvPlanner;
    @BindView(R.id.tv_planner)
    TextView mTvPlanner;
    @BindView(R.id.gpv_dresser)
    GradeProgressView mGpvDresser;
    @BindView(R.id.tv_dresser)
    TextView mTvDresser;
    @BindView(R.id.gpv_make_up_artist)
    GradeProgressView mGpvMakeUpArtist;
    @BindView(R.id.tv_make_up_artist)
    TextView mTvMakeUpArtist;
    @BindView(R.id.gpv_photographer_assistant)
    GradeProgressView mGpvPhotographerAssistant;
    @BindView(R.id.tv_photographer_assistant)
    TextView mTvPhotographerAssistant;
    @BindView(R.id.gpv_photographer)
    GradeProgressView mGpvPhotographer;
    @BindView(R.id.tv_photographer)
    TextView mTvPhotographer;
    private SelectPhotoOrder order;         // 订单信息
    private boolean planning;               // 是否有策划服务

    /**
     * 打开评分页面
     */
    public static void start(Activity activity, SelectPhotoOrder order, int requestCode) {
        // The order goes under orderStatus, the same key initData reads back. The caller sees
        // RESULT_OK only after submitGrades succeeds.
        Intent starter = new Intent(activity, SelectGradeActivity.class);
        starter.putExtra("orderStatus", order);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_grade_before_pay);
        // Binding must come before initData, because initData touches the bound views at once.
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        order = (SelectPhotoOrder) getIntent().getSerializableExtra("orderStatus");
        // A null order, which happens when the activity is opened without start, throws here.
        planning = order.isPlanning();
        if (!planning) {
            mLlPlanningCase.setVisibility(View.GONE);
            mLlPlanner.setVisibility(View.GONE);
            // Four is what remains after hiding two of the six rows: dresser, make-up artist,
            // photographer assistant and photographer.
            mTvScoreTitle.setText(String.format("提交结果前，请你为我们的%d项服务评分！" +
                    "让我们可以持续改善服务！", Integer.valueOf(4)));
        }

        // Listeners go on all six views, hidden ones included. Rows set to GONE receive no
        // touches, so their labels simply stay unchanged.
        mGpvPlanningCase.setOnGradeChangeListener(this);
        mGpvPlanner.setOnGradeChangeListener(this);
        mGpvMakeUpArtist.setOnGradeChangeListener(this);
        mGpvDresser.setOnGradeChangeListener(this);
        mGpvPhotographerAssistant.setOnGradeChangeListener(this);
        mGpvPhotographer.setOnGradeChangeListener(this);
    }

    /**
     * Each GradeProgressView calls this with its new grade, and the view's id picks which label is
     * rewritten.
     */
    @Override
    public void onGradeChanged(GradeProgressView gradeProgressView, float grade) {
        switch (gradeProgressView.getId()) {
            case R.id.gpv_planning_case:
                // The float is cast to int, so a partial grade is truncated; for example, 4.5
                // shows the grade-4 word. A value outside 1 to 5, such as 0, leaves the label as
                // it was. Grade 1 uses #9b9b9b, grades 2 and 3 share #ff9b6c, and grades 4 and 5
                // share #ffbe0a.
                switch ((int) grade) {
                    case 1:
                        mTvPlanningCase.setText("失望");
                        mTvPlanningCase.setTextColor(Color.parseColor("#9b9b9b"));
                        break;
                    case 2:
                        mTvPlanningCase.setText("不满");
                        mTvPlanningCase.setTextColor(Color.parseColor("#ff9b6c"));
                        break;
                    case 3:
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
                    case 3:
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
            // The dresser, make-up artist, photographer assistant and photographer cases use the
            // same word and colour table, and each writes only to its own label.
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
                    case 3:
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
                    case 3:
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
                    case 3:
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
                    case 3:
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

    @OnClick(R.id.tv_ok)
    public void onClick(View v) {
        // Only tv_ok is bound to this handler, through the debounced listener in the view binding,
        // so the switch has a single case.
        switch (v.getId()) {
            case R.id.tv_ok:
                // Nothing is sent unless every shown row has a grade. By this point validateGrades
                // has already shown a toast naming the first missing row.
                if (validateGrades()) {
                    // 提交评分
                    submitGrades();
                }
                break;
        }
    }

    /**
     * 验证评分
     *
     * @return 是否都完整评分
     */
    private boolean validateGrades() {
        // Rows are checked in screen order, and the first grade at or below zero stops the check,
        // so one toast appears at a time. For example, if both the dresser and the photographer
        // grades are missing, only the dresser is reported. The two planning rows count only when
        // planning is true, matching the rows hidden in initData.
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
     * 提交评分
     */
    private void submitGrades() {
        // The progress indicator is shown before the request and hidden in both the success and
        // the failure callback.
        showProgress();
        Map<String, Object> params = new HashMap<>();
        // Planning grade keys are added only for planning orders. A non-planning request therefore
        // carries five entries (followOrderId plus four grades), and a planning request carries
        // seven.
        params.put("followOrderId", order.followOrderId);
        if (planning) {
            params.put("planningCaseGrade", mGpvPlanningCase.getGrade());
            params.put("plannerGrade", mGpvPlanner.getGrade());
        }
        params.put("dresserGrade", mGpvDresser.getGrade());
        params.put("makeUpArtistGrade", mGpvMakeUpArtist.getGrade());
        params.put("photographerAssistantGrade", mGpvPhotographerAssistant.getGrade());
        params.put("photographerGrade", mGpvPhotographer.getGrade());
        // The response body is parsed as Void, so only whether the request succeeded or failed
        // matters here.
        HttpClient.getInstance().request(ApiUrls.returnVisitUrl, params, null, new JsonCallback<Void>(Void.class) {
            @Override
            public void onSuccess(Void aVoid) {
                hideProgress();
                showToast("评价成功");
                // RESULT_OK is set only in this callback, so the caller can tell a completed
                // rating from any other way of leaving the screen.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                hideProgress();
                // On failure the screen stays open with its grades intact, so OK can be tapped
                // again to resend.
                showToast("评价提交失败，请重试");
            }
        });
    }
}
