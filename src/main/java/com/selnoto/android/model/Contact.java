package com.selnoto.android.model;

import com.alibaba.fastjson.JSON;

public class Contact {
	public String name;
	public String mobile;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
