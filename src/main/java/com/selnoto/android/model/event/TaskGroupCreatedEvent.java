package com.selnoto.android.model.event;

import com.selnoto.common.mini.domain.MiniToolTodoGroup;

/**
 * Event carrying the to-do group that was just created.
 */
public class TaskGroupCreatedEvent {
    private MiniToolTodoGroup group;

    public TaskGroupCreatedEvent(MiniToolTodoGroup group) {
        this.group = group;
    }

    public MiniToolTodoGroup getGroup() {
        return group;
    }

    public void setGroup(MiniToolTodoGroup group) {
        this.group = group;
    }
}
