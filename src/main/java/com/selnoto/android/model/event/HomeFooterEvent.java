package com.selnoto.android.model.event;

public class HomeFooterEvent {

    public enum Action {
        hide, show
    }

    private Action action;

    public HomeFooterEvent(Action action) {
        this.action = action;
    }
}
