// Stand-in for the Bugtags SDK: base activity of its screens, holding their fragment stack.
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public class a_2 extends Activity {
    private final e_2 fragmentService = new e_2(this);

    protected void pushFragmentToPushStack(Class<? extends Fragment> type, Bundle args, boolean animate, int requestCode) {
        fragmentService.push(type, args);
    }

    @Override
    public void onBackPressed() {
        if (fragmentService.isEmpty()) {
            super.onBackPressed();
        } else {
            fragmentService.pop();
        }
    }

    public void onStackEmpty(e_2 fragmentService) {
    }
}
