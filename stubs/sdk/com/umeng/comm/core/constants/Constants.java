// Stand-in for the Umeng community SDK: its page size setting.
package com.umeng.comm.core.constants;

public class Constants {
    public static int COUNT = 20;
}
