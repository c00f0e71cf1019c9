package com.dalnelix.lib.util;

import com.dalnelix.lib.random.DensityUtil;

public class DensityUtils extends DensityUtil {
}
