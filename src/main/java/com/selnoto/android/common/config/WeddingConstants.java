/*
 * Chinese display strings for wedding roles, feature names and share or invitation texts, plus a
 * service phone string and a circle invitation link prefix.
 */
package com.selnoto.android.common.config;

public class WeddingConstants {

    /**
     * 新郎
     */
    public static final String groom = "新郎";
    /**
     * 新娘
     */
    public static final String bride = "新娘";

    /**
     * 伴郎
     */
    public static final String groomsman = "伴郎";

    /**
     * 伴娘
     */
    public static final String bridesmaid = "伴娘";

    /**
     * 男方亲友
     */
    public static final String maleFriend = "男方亲友";

    /**
     * 女方亲友
     */
    public static final String femaleFriend = "女方亲友";

    /**
     * 摄影师
     */
    public static final String photographer = "摄影师";

    /**
     * 婚礼人
     */
    public static final String weddingGuest = "婚礼人";

    /**
     * 微信好友
     */
    public static final String wechatFriend = "微信好友";

    /**
     * 幽灵
     */
    public static final String ghost = "幽灵";

    /**
     * 最美微相册
     */
    public static final String mostBeautifulAlbum = "最美微相册";


    /**
     * 喜帖说
     */
    public static final String invitationTalk = "喜帖说";

    /**
     * 微信喜帖
     */
    public static final String wechatInvitation = "微信喜帖";

    /**
     * 分享时默认的说明文字
     */
    public static final String invitationShareText = "我们结婚啦！这是我们的专属APP，记录我们约会、见父母、求婚、婚礼、蜜月……求围观和点赞，你也一起来拍摄和上传会更棒！所有美图都汇聚一起，方便我们收集铭记。%s";

    public static final String circleJoinText = "加入我的婚礼圈，与婚礼来宾互动，在我的婚礼上拍照，一起分享每个感动时刻！";

    /**
     * Takes two %s values, filled in order with String.format.
     */
    public static final String circleJoinTextFormat = "加入%s和%s的婚礼圈，与婚礼来宾互动，在婚礼上拍照，一起分享每个感动时刻！";

    public static final String servicePhone = "29999999999";

    /**
     * Computed once when this class loads, from whatever ServerConfig.mobileUrl holds then: before
     * setEnvironment the prefix is the text null, and later setEnvironment or useServer calls
     * don't change it.
     */
    public static final String circleInvitationUrl = ServerConfig.mobileUrl + "/circle/invitation/";



}
