// Stand-in for the Umeng share SDK: its switches.
package com.umeng.socialize;

public class Config {
    public static boolean IsToastTip = true;
}
