/*
 * Wraps a show or hide value from the nested enum; the setter allows changing it after
 * construction.
 */
package com.selnoto.android.api.result;

public class VisibilityEvent {

    private Visibility visibility;

    public VisibilityEvent(Visibility visibility) {
        this.visibility = visibility;
    }

    public Visibility getVisibility() {
        return visibility;
    }

    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
    }

    /**
     * Constants are lowercase, so name() and valueOf() use "show" and "hide".
     */
    public enum Visibility {
        show, hide
    }
}
