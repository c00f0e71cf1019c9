/*
 * Shared base for login screens. It binds views, takes the host activity that performs the login
 * steps, and offers helpers for a loading dialog, a single tip popup and the soft keyboard.
 * Touching the root view or stopping the fragment dismisses any tip.
 */
package com.selnoto.android.activity.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.component.TipPopup;
import com.selnoto.android.ui.dialog.LoadingDialog;

public abstract class LoginBaseFragment extends BaseFragment {

    /**
     * Stays null when the attached activity does not implement LoginCallbacks.
     */
    protected LoginCallbacks loginHost;

    private TipPopup tipPopup;
    private InputMethodManager inputMethodManager;

    private LoadingDialog loadingDialog;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses must call this super method before using their bound fields, as
        // FindPasswordFragment does.
        ButterKnife.bind(this, view);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissTip();
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LoginCallbacks)
            loginHost = (LoginCallbacks) activity;
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissTip();
    }

    protected void showLoading(){
        // The dialog is created once and reused on every show.
        if (loadingDialog==null)
            loadingDialog = new LoadingDialog(getSafeActivity());
        loadingDialog.show();
    }

    protected void hideLoading(){
        if (loadingDialog!=null)
            loadingDialog.dismiss();
    }

    protected void showTip(String text, @Nullable String buttonText, @Nullable View.OnClickListener listener) {
        // At most one tip is shown: an existing one is hidden before the new one replaces it.
        if (tipPopup != null) {
            tipPopup.hidePopup();
            tipPopup = null;
        }
        tipPopup = new TipPopup(getSafeActivity(), text, buttonText, listener);
        tipPopup.showPopup();
    }

    protected void dismissTip() {
        if (tipPopup != null) {
            tipPopup.hidePopup();
            tipPopup = null;
        }
    }

    protected void showKeyboard(final View view) {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getSafeActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The request is posted to run later from the view's queue, not during this call.
        view.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(view, 0);
            }
        });
    }

    protected void hideKeyboard() {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getSafeActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a view there is no window token, so nothing is hidden.
        if (getView() != null) inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
}
