package com.selnoto.android.model;

/**
 * Where a service was reached from; the names must match their string form wherever they are
 * exchanged.
 */
public enum ServiceSource {

    photoAlbum, // 相册式摄影
    photoTeam,  // 团队摄影
    photoGuestWork,// 客照
    photoScenic, // 景点
    photoSelect,   // 精选摄影
    tripGuestWork,// 旅行客照
    tripTeam,   // 旅行团队
    tripCity,// 旅行城市
    web,
    steward, // 执行管家
    notification,
    friendsWedding,
    hotel, //婚宴酒店

}
