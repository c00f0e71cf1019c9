/*
 * Serializable outcome of a sign-in request: the points added, the running day count and a status
 * code.
 */
package com.selnoto.android.model;

import java.io.Serializable;

public class SignResult implements Serializable{

    /**
     * These are the status values. Any other integer is stored as given and matches neither
     * constant. A freshly built result has status 0, which reads as ALREADY_SIGNED.
     */
    public static final int ALREADY_SIGNED = 0;
    public static final int SIGN_SUC = 1;

    private int creditsAdd;
    private int signDays;
    private int status;

    public int getCreditsAdd() {
        return creditsAdd;
    }

    public void setCreditsAdd(int creditsAdd) {
        this.creditsAdd = creditsAdd;
    }

    public int getSignDays() {
        return signDays;
    }

    public void setSignDays(int signDays) {
        this.signDays = signDays;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
