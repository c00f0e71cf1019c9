// Stand-in for the Umeng update SDK: receiver of the update check's outcome.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
