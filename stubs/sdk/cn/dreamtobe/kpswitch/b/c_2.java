// Stand-in for the kpswitch library's keyboard helper under its obfuscated name: passes through to
// the served library's KeyboardUtil.
package cn.dreamtobe.kpswitch.b;

import android.app.Activity;
import android.content.Context;
import android.view.ViewTreeObserver;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

public class c_2 {
    public interface b_2 {
        void a(boolean showing);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener a(Activity activity, IPanelHeightTarget target, final b_2 listener) {
        return KeyboardUtil.attach(activity, target, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean showing) {
                listener.a(showing);
            }
        });
    }

    public static int a(Context context) {
        return KeyboardUtil.getKeyboardHeight(context);
    }
}
