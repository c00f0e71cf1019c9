// Stand-in for the Umeng community SDK: receiver of a sign-in or sign-out outcome.
package com.umeng.comm.core.login;

import com.umeng.comm.core.beans.CommUser;

public interface LoginListener {
    void onStart();

    void onComplete(int stCode, CommUser user);
}
