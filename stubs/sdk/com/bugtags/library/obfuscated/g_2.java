package com.bugtags.library.obfuscated;

public class g_2 {
}
