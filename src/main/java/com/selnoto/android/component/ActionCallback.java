/*
 * Single callback with one no-argument action, perform(), returning nothing.
 */
package com.selnoto.android.component;

public interface ActionCallback {

	void perform();
}
