package com.selnoto.android.model.event;

/**
 * 刷新红包列表
 */
public class RefreshCashGiftListEvent {

}
