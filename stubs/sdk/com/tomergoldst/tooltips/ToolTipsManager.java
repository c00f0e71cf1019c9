package com.tomergoldst.tooltips;

public class ToolTipsManager {
}
