package com.tomergoldst.tooltips;

public class g_2 {
}
