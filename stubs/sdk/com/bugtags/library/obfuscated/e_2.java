package com.bugtags.library.obfuscated;

public class e_2 {
}
