/*
 * Declares what a flow runner offers to flows and steps: moving between flows and steps, going
 * back or forward, finishing or restarting, passing string parameters, and registering finish and
 * cancel listeners.
 */
package com.selnoto.android.component;

import android.content.Context;

import java.util.HashMap;

public interface FlowContext {
  void jumpToFlow(Flow flow);
  void switchToFlow(Flow flow);
  void setStep(FlowStep step);
  FlowStep findStep(Flow flow);
  Context getContext();
  void setParams(HashMap<String, String> params);
  void goBack();
  void goNext();
  void finish();
  void setFlow(Flow flow);
  void restart();
  void setOnFinishListener(OnFinishListener listener);
  void setOnCancelListener(OnCancelListener listener);
  Object getTag();

  interface OnFinishListener {
    void onFinish();
  }

  interface OnCancelListener {
    void onCancel();
  }
}
