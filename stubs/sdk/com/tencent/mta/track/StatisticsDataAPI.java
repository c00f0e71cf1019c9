package com.tencent.mta.track;

public class StatisticsDataAPI {
}
