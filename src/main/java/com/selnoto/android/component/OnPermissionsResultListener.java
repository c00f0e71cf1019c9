/*
 * Receives a permission request's result, with Activity.onRequestPermissionsResult's arguments.
 */
package com.selnoto.android.component;

import android.support.annotation.NonNull;

public interface OnPermissionsResultListener {

    void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
