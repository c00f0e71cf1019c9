/*
 * Empty activity that adds nothing to BaseActivity and inherits all its behaviour.
 */
package com.selnoto.android.ui.personal;

import com.selnoto.android.ui.base.BaseActivity;

public class PersonalDefaultActivity extends BaseActivity {
}
