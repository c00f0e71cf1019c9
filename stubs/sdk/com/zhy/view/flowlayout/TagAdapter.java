package com.zhy.view.flowlayout;

public class TagAdapter {
}
