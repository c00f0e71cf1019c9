// Stand-in for the Bugtags SDK: the bug report screen.
package com.bugtags.library.obfuscated;

import android.app.Fragment;

public class y extends Fragment {
}
