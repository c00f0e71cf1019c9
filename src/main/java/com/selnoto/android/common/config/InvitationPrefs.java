/*
 * Holds one shared string key in a static field that is not final.
 */
package com.selnoto.android.common.config;

public class InvitationPrefs {
    public static String dragTipsShownKey = "invitationDragTipsShowed";
}
