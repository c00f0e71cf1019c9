// Stand-in for the Bugtags SDK: one of its screens.
package com.bugtags.library.obfuscated;

import android.app.Fragment;

public class x extends Fragment {
}
