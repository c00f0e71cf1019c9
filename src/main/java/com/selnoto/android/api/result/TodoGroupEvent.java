/*
 * Mutable holder for one MiniToolTodoGroup; the setter lets a receiver replace the group after
 * construction, and null is not rejected.
 */
package com.selnoto.android.api.result;

import com.selnoto.common.mini.domain.MiniToolTodoGroup;

public class TodoGroupEvent {

    private MiniToolTodoGroup todoGroup;

    public TodoGroupEvent(MiniToolTodoGroup todoGroup) {
        this.todoGroup = todoGroup;
    }

    public MiniToolTodoGroup getTodoGroup() {
        return todoGroup;
    }

    public void setTodoGroup(MiniToolTodoGroup todoGroup) {
        this.todoGroup = todoGroup;
    }
}
