// Stand-in for the Bugtags SDK's resource ids, pointing at the app's own resources.
package com.bugtags.library;

public final class R {
    public static final class layout {
        public static final int btg_activity = com.prireno.R.layout.btg_activity;
    }
}
