package com.meiqia.core.c;

public class r {
}
