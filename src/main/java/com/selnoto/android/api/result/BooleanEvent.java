/*
 * Carries one boolean fixed at construction; no setter can change it.
 */
package com.selnoto.android.api.result;

public class BooleanEvent {

    private boolean flag;

    public BooleanEvent(boolean flag){
        this.flag = flag;
    }

    public boolean getFlag(){
        return this.flag;
    }
}
