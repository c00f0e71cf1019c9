/*
 * A screen that inherits the toolbar frame and progress handling unchanged.
 */
package com.selnoto.android.activity.hotel;

import com.selnoto.android.activity.ToolbarBaseActivity;

public class HotelMainActivity extends ToolbarBaseActivity {
}
