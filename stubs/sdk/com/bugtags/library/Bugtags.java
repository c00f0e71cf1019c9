package com.bugtags.library;

public class Bugtags {
}
