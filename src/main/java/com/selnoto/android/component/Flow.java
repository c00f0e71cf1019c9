/*
 * Holds the setup of one multi-step flow: a name, a title, a mode, ordered steps, and a predicate,
 * callback and view provider that each receive a FlowContext. Each setter returns the flow itself,
 * so calls can be chained.
 */
package com.selnoto.android.component;

import android.view.View;

public class Flow {

  private String name;
  private String title;
  /**
   * Mode is 1 unless setMode is called.
   */
  private int mode = 1;
  private FlowStep[] steps;
  private Predicate predicate;
  private Callback callback;
  private ViewProvider viewProvider;

  public Flow setName(String name) {
    this.name = name;
    return this;
  }

  public Flow setTitle(String title) {
    this.title = title;
    return this;
  }

  public Flow setMode(int mode) {
    this.mode = mode;
    return this;
  }

  /**
   * Attaches each step to this flow through setFlowSilently. A step with a null title, action or
   * resolver takes it from the step before it, so a value carries down the chain; for example, if
   * only step 0 has a title, steps 1 and 2 both get it.
   */
  public Flow setSteps(FlowStep... steps) {
    for (int i = 0; i < steps.length; i++) {
      //  设置步骤属于这个流程
      steps[i].setFlowSilently(this);

      // Step 0 has no predecessor, so its null fields stay null.
      if (i != 0) {
        // 未设置的属性承接上一个步骤
        if (steps[i].getTitle() == null) {
          steps[i].setTitle(steps[i - 1].getTitle());
        }

        if (steps[i].getAction() == null) {
          steps[i].setAction(steps[i - 1].getAction());
        }

        if (steps[i].getResolver() == null) {
          steps[i].setResolver(steps[i - 1].getResolver());
        }
      }
    }

    // The varargs array itself is stored.
    this.steps = steps;

    return this;
  }

  public Flow setPredicate(Predicate predicate) {
    this.predicate = predicate;
    return this;
  }

  public Flow setCallback(Callback callback) {
    this.callback = callback;
    return this;
  }

  public Flow setViewProvider(Flow.ViewProvider viewProvider) {
    this.viewProvider = viewProvider;
    return this;
  }

  public String getName() {
    return name;
  }

  public String getTitle() {
    return title;
  }

  public int getMode() {
    return mode;
  }

  public FlowStep[] getSteps() {
    return steps;
  }

  public Predicate getPredicate() {
    return predicate;
  }

  public Callback getCallback() {
    return callback;
  }

  public Flow.ViewProvider getViewProvider() {
    return viewProvider;
  }

  public interface Predicate {
    boolean test(FlowContext context);
  }

  public interface Callback {
    void invoke(FlowContext context);
  }

  public interface ViewProvider {
    View createView(FlowContext context);
  }

}
