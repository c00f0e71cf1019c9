package com.bugtags.library.obfuscated;

public class a_2 {
}
