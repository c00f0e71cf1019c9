/*
 * Same shape as BooleanEvent: one boolean, set once, read through getFlag.
 */
package com.selnoto.android.api.result;

public class FlagEvent {

    private boolean flag;

    public FlagEvent(boolean flag){
        this.flag = flag;
    }

    public boolean getFlag(){
        return this.flag;
    }
}
