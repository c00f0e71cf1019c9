/*
 * Connects SelectGradeActivity's annotated fields to the views inside a source view and routes
 * taps on the OK button to the activity's onClick. The constructor does the lookups and attaches
 * the click listener. unbind reverses this and may be called only once.
 */
package com.selnoto.android.activity.select;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.GradeProgressView;

/**
 * The target is kept so that unbind can clear the same activity's fields later.
 */
public class SelectGradeActivity_ViewBinding<T extends SelectGradeActivity> implements Unbinder {
  protected T target;

  /**
   * The button is held so unbind can detach its listener without looking it up again.
   */
  private View clickView;

  @UiThread
  public SelectGradeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the source view or the view has the wrong type.
    // The quoted text names the field in that error.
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
    // This button is required too, so a layout without tv_ok fails here rather than silently
    // ignoring taps.
    clickView = Utils.findRequiredView(source, R.id.tv_ok, "method 'onClick'");
    // The debouncing listener drops rapid repeated taps, so one burst of taps does not call
    // onClick, and therefore submitGrades, several times.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // The listener is removed so the button no longer holds a reference back to the activity.
    clickView.setOnClickListener(null);
    clickView = null;

    // Cleared last; this null is what the check at the top of unbind relies on.
    this.target = null;
  }
}
