// Stand-in for the Bugtags SDK: the fragment stack of its screens, shown in the activity's content.
package com.bugtags.library.obfuscated;

import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.Deque;

public class e_2 {
    private final a_2 activity;
    private final Deque<Fragment> stack = new ArrayDeque<>();

    e_2(a_2 activity) {
        this.activity = activity;
    }

    void push(Class<? extends Fragment> type, Bundle args) {
        Fragment fragment;
        try {
            fragment = type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        fragment.setArguments(args);
        stack.push(fragment);
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    void pop() {
        stack.pop();
        if (stack.isEmpty()) {
            activity.onStackEmpty(this);
        } else {
            activity.getFragmentManager().beginTransaction().replace(android.R.id.content, stack.peek()).commit();
        }
    }

    boolean isEmpty() {
        return stack.isEmpty();
    }
}
