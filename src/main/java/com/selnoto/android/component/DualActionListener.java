/*
 * Callback pair for a primary and a secondary action.
 */
package com.selnoto.android.component;

public interface DualActionListener {

    void onPrimaryAction();
    void onSecondaryAction();

}
