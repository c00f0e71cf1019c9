package com.tomergoldst.tooltips;

public class ToolTip {
}
