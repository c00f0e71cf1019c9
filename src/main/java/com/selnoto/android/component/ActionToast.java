/*
 * Builds a toast whose custom view shows a message and, only when both an action label and a
 * listener are given, a tappable action. The constructor computes hasAction first and then calls
 * setupToast, which inflates the view, picks the duration and sets window flags. createToastView
 * reads hasAction, so that field must be set before setupToast runs. Tapping the action runs the
 * caller's listener and then cancels; tapping anywhere else on the view only cancels.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;

public class ActionToast extends CustomToast {

  /**
   * True only when actionText is non-empty and listener is non-null; an empty label or a null
   * listener gives a plain message toast.
   */
  private boolean hasAction;

  public ActionToast(Context context, String message, String actionText, View.OnClickListener listener) {
    super(context, message);
    hasAction = !TextUtils.isEmpty(actionText) && listener != null;
    setupToast(context, message, actionText, listener);
  }

  private void setupToast(Context context, String message, String actionText, View.OnClickListener listener) {
    View toastView = createToastView(context, message, actionText, listener);
    setView(toastView);
    setAlpha(0.8f);
    setDuration(hasAction ? -1 : 1);
    setAnimations(R.style.ToastAnimation);
    if (getLayoutParams() != null) {
      // FLAG_NOT_FOCUSABLE keeps key focus off this window and FLAG_NOT_TOUCH_MODAL lets touches
      // outside it reach the windows behind; the assignment replaces any flags already set.
      getLayoutParams().flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
          | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }
  }

  private View createToastView(Context context, String message, String actionText,
                               final View.OnClickListener listener) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View toast = inflater.inflate(R.layout.toaster_login, null);

    TextView messageTextView = (TextView) toast.findViewById(R.id.tv_message);
    View line = toast.findViewById(R.id.view);
    TextView action = (TextView) toast.findViewById(R.id.tv_action);

    messageTextView.setText(message);
    if (!hasAction) {
      line.setVisibility(View.GONE);
      action.setVisibility(View.GONE);
    } else {
      line.setVisibility(View.VISIBLE);
      action.setVisibility(View.VISIBLE);
      action.setText(actionText);
      action.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onClick(v);
          cancel();
        }
      });
    }
    toast.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancel();
      }
    });

    return toast;
  }
}
