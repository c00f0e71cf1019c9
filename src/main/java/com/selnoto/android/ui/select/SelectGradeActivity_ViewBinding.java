/*
 * ButterKnife view binder for SelectGradeActivity. ButterKnife.bind(activity) creates it; it looks
 * up every annotated view in the activity's layout, writes each into the matching field, and
 * routes clicks on the OK button to the activity's onClick. unbind reverses this by clearing the
 * fields and the click listener, and it may be called only once.
 */
package com.selnoto.android.ui.select;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.GradeProgressView;

public class SelectGradeActivity_ViewBinding implements Unbinder {
  private SelectGradeActivity target;

  private View viewTvOk;

  @UiThread
  public SelectGradeActivity_ViewBinding(SelectGradeActivity target) {
    // With only an activity given, the search starts at the window's decor view, so setContentView
    // must already have run, as it does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectGradeActivity_ViewBinding(final SelectGradeActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the field name in its message if the id is missing from the layout
    // or the view has the wrong class. A layout mismatch therefore fails at bind time rather than
    // showing up later as a null.
    target.mLlPlanningCase = Utils.findRequiredViewAsType(source, R.id.ll_planning_case, "field 'mLlPlanningCase'", LinearLayout.class);
    target.mLlPlanner = Utils.findRequiredViewAsType(source, R.id.ll_planner, "field 'mLlPlanner'", LinearLayout.class);
    target.mTvScoreTitle = Utils.findRequiredViewAsType(source, R.id.tv_score_title, "field 'mTvScoreTitle'", TextView.class);
    target.mGpvPlanningCase = Utils.findRequiredViewAsType(source, R.id.gpv_planning_case, "field 'mGpvPlanningCase'", GradeProgressView.class);
    target.mTvPlanningCase = Utils.findRequiredViewAsType(source, R.id.tv_planning_case, "field 'mTvPlanningCase'", TextView.class);
    target.mGpvPlanner = Utils.findRequiredViewAsType(source, R.id.gpv_planner, "field 'mGpvPlanner'", GradeProgressView.class);
    target.mTvPlanner = Utils.findRequiredViewAsType(source, R.id.tv_planner, "field 'mTvPlanner'", TextView.class);
    target.mGpvDresser = Utils.findRequiredViewAsType(source, R.id.gpv_dresser, "field 'mGpvDresser'", GradeProgressView.class);
    target.mTvDresser = Utils.findRequiredViewAsType(source, R.id.tv_dresser, "field 'mTvDresser'", TextView.class);
    target.mGpvMakeUpArtist = Utils.findRequiredViewAsType(source, R.id.gpv_make_up_artist, "field 'mGpvMakeUpArtist'", GradeProgressView.class);
    target.mTvMakeUpArtist = Utils.findRequiredViewAsType(source, R.id.tv_make_up_artist, "field 'mTvMakeUpArtist'", TextView.class);
    target.mGpvPhotographerAssistant = Utils.findRequiredViewAsType(source, R.id.gpv_photographer_assistant, "field 'mGpvPhotographerAssistant'", GradeProgressView.class);
    target.mTvPhotographerAssistant = Utils.findRequiredViewAsType(source, R.id.tv_photographer_assistant, "field 'mTvPhotographerAssistant'", TextView.class);
    target.mGpvPhotographer = Utils.findRequiredViewAsType(source, R.id.gpv_photographer, "field 'mGpvPhotographer'", GradeProgressView.class);
    target.mTvPhotographer = Utils.findRequiredViewAsType(source, R.id.tv_photographer, "field 'mTvPhotographer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onClick'");
    // The button is kept so that unbind can remove its listener, which holds the target activity.
    viewTvOk = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable task has run on the
    // main thread, so a rapid double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectGradeActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlPlanningCase = null;
    target.mLlPlanner = null;
    target.mTvScoreTitle = null;
    target.mGpvPlanningCase = null;
    target.mTvPlanningCase = null;
    target.mGpvPlanner = null;
    target.mTvPlanner = null;
    target.mGpvDresser = null;
    target.mTvDresser = null;
    target.mGpvMakeUpArtist = null;
    target.mTvMakeUpArtist = null;
    target.mGpvPhotographerAssistant = null;
    target.mTvPhotographerAssistant = null;
    target.mGpvPhotographer = null;
    target.mTvPhotographer = null;

    // Removing the listener drops the last reference through which this binding reaches the
    // activity.
    viewTvOk.setOnClickListener(null);
    viewTvOk = null;
  }
}
