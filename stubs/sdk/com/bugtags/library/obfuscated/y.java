package com.bugtags.library.obfuscated;

public class y {
}
