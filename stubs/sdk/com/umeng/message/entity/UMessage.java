// Stand-in for the Umeng push SDK: a pushed message.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
