package com.selnoto.common.mini.enumconst;

public enum MiniTimeProductEnum {
}
