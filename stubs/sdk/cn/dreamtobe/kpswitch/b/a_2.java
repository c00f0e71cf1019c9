// Stand-in for the kpswitch library's panel/keyboard switch under its obfuscated name: passes
// through to the served library's KPSwitchConflictUtil.
package cn.dreamtobe.kpswitch.b;

import android.view.View;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;

public class a_2 {
    public interface b_2 {
        void b(boolean switchToPanel);
    }

    public static void a(View panelLayout, View switchPanelKeyboardBtn, View focusView, final b_2 listener) {
        KPSwitchConflictUtil.attach(panelLayout, switchPanelKeyboardBtn, focusView, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean switchToPanel) {
                listener.b(switchToPanel);
            }
        });
    }
}
