/*
 * Base fragment whose getSafeActivity returns the host activity, or AppSession's top activity when
 * the fragment has none.
 */
package com.selnoto.android.ui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.selnoto.android.util.AppSession;

public abstract class BaseFragment extends Fragment {

    /**
     * 使用安全的Activity
     */
    public Activity getSafeActivity() {
        Activity activity = getActivity();
        return activity == null ? AppSession.getTopActivity() : activity;
    }

}
