package com.dalnelix.lib.util;

import com.dalnelix.lib.random.DensityUtil;

public class ScreenUtil extends DensityUtil {
}
