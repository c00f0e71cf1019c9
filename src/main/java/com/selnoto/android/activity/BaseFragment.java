package com.selnoto.android.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.selnoto.android.util.LoginHelper;

/**
 * The fallback only matters once the fragment is detached, when getActivity() returns null.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Activity 已经 destroy 时 getActivity() 结果为 null, 所以做了一层替代
     *
     * @return 当前 Activity, 为 null 时返回替代的 Activity
     */
    public Activity getSafeActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity;
        } else {
            // This may be a different Activity than the one hosting this fragment.
            return LoginHelper.getCurrentActivity();
        }
    }
}
