/*
 * Base for the login screens. It binds views after creation, keeps the host as a LoginController,
 * and offers a reused loading dialog, a single dismissible tip and soft keyboard helpers. Touching
 * the root view or stopping the fragment dismisses any tip.
 */
package com.selnoto.android.ui.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.selnoto.android.component.ActionToast;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.widget.dialog.LoadingDialog;

public abstract class LoginBaseFragment extends BaseFragment {

    /**
     * Set in onAttach only when the host implements LoginController; otherwise it stays null.
     */
    protected LoginController activity;

    private InputMethodManager inputMethodManager;
    private LoadingDialog loadingDialog;
    private ActionToast tipView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissTip();
                // Returning false leaves the touch unconsumed, so child views still receive it.
                return false;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LoginController) {
            this.activity = (LoginController) activity;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissTip();
    }

    protected void showLoading() {
        // The dialog is created on first use and reused by later show and hide calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getSafeActivity());
        }
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showTip(String message, @Nullable String actionMessage, @Nullable View.OnClickListener onClickListener) {
        // The previous tip is cancelled, so at most one is shown at a time.
        if (tipView != null) {
            tipView.cancel();
            tipView = null;
        }
        tipView = new ActionToast(getSafeActivity(), message, actionMessage, onClickListener);
        tipView.show();
    }

    protected void dismissTip() {
        if (tipView != null) {
            tipView.cancel();
            tipView = null;
        }
    }

    protected void showKeyboard(final View view) {
        // The input method service is fetched lazily and shared with hideKeyboard.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSafeActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        //in case of layout not completed.
        view.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(view, 0);
            }
        });
    }

    protected void hideKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSafeActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        //用 fragment 的 view 取得 window token 来隐藏键盘
        if (getView() != null) {
            // getView is null before the view is created or after it is destroyed, and then
            // nothing is hidden.
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }
}
