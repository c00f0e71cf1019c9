/*
 * Holds one photo-shoot follow-up order as a serializable bean, with the customer and consultant
 * ids, shoot details, int price and money amounts, payment flags, and lists of tracks,
 * modifications and special offers. No method computes or checks anything across fields: each
 * accessor reads or writes only its own field. The nested Progress enum ranks order stages by a
 * numeric step and carries display texts, while TrafficWay and MiniPackageType are fixed sets of
 * choices. Setting progress does not update progressName or progressDescText, and setting an id
 * does not update the matching name, price or object.
 */
package com.selnoto.common.mini.domain;

import com.selnoto.common.mini.enumconst.PhotographerLevelEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MiniPhotoFollowOrder implements Serializable{

	/**
	 * Java serialization checks this value, so changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -3995675641715601309L;

	/**
     * 详单Id
     */
	private int id;
	
	/**
     * 客户Id
     */
	private int cid;
	
	/**
     * 顾问Oid
     */
	private int consultantOid;

	/**
	 * 拍摄时间
	 */
	private Date shootTime;
	
	/**
	 * 摄影师
	 */
	private String photographer;
	
	/**
     * 婚纱摄影师级别
     */
	private PhotographerLevelEnum photographerLevel;
	
	/**
     * 摄影定金
     */
	private int deposit;
	
	/**
     * 状态
     */
	private String status;
	
	/**
     * 可否支付尾款
     */
	private boolean canPayBalance;

	/**
	 * 已经支付尾款
	 */
	private boolean payBalance;
	
	/**
	 * 已全额支付
	 */
	private boolean payFull;
	
	/**
     * 城市
     */
	private String city;
	
	/**
     * 摄影类型
     */
	private String shootCategory;
	
	/**
     * 交通方式
     */
	private TrafficWay trafficWay;
	
	private String figure;//身形
	
	private String interestedShootMonths;//感兴趣的拍摄月份
	
	private String dermabrasion;//磨皮
	
	private String photoTypeSetting;//拍摄类别设置
	
	/**
	 * Like every int amount here, this defaults to 0 when never set, so an unset amount cannot be
	 * told apart from a real zero.
	 */
	private int expectedExtraChosenPhotoMoney;
	
	/**
     * 入口
     */
	private String entrance;
	
	/**
     * 来源
     */
	private String source;
	
	
	/**
     * 来源分类
     */
	private String sourceCategory;
	
	/**
     * 录入時間
     */
	private Date createTime;
	
	/**
     * 客戶姓名
     */
	private String customerName;
	
	/**
	 * Stored apart from progress; nothing here copies Progress.getName() into it, so the two can
	 * differ.
	 */
	private String progressName;

	//男方姓名
	private String maleName;
	
	private String femaleName;
	
	/**
     * 达到步骤
     */
	private Progress progress;
	
	/**
	 * Filled only through its setter, separately from the progress field and its descText.
	 */
	private String progressDescText;
	
	private String requirementRemark;
	/**
	 * 婚纱礼
	 */
	private String weddingPackage;
	
	/**
	 * 服装
	 */
	private String clothing;
	
	/**
	 * 捡片数目
	 */
	private int negativeCount;

	/**
     * 婚纱礼ID
     */
	private int weddingPackageId;
	
	/**
     * 标题
     */
	private String scenicFirstName;
	
	/**
     * 副标题
     */
	private String scenicSecondName;

	/**
     * 婚纱礼价格
     */
	private int weddingPackagePrice;

	/**
     * 套餐价格
     */
	private int packagePrice;
	
	/**
     * 服务费
     */
	private int servicePrice;
	/**
     * 特别福利信息
     */
	private List<MiniPhotoSpecialOffer> miniPhotoSpecialOffers;

	/**
     * 标题ID
     */
	private int scenicFirstId;
	
	/**
     * 副标题ID
     */
	private int scenicSecondId;
	
	/**
     * 摄影团队ID
     */
	private int photoTeamId;
	
	/**
     * 优惠券价格
     */
	private int couponPrice;
	
	/**
	 * The price fields are stored as given; no method here adds them into packagePrice,
	 * weddingPackagePrice or arrears.
	 */
	private int clothingPrice;
	
	private int scenicPrice;
	
	private int photoTeamPrice;
	
	/**
     * 跟进记录
     */
	private List<MiniPhotoFollowOrderTrack> photoFollowOrderTracks;
	
	/**
     * 修改记录
     */
	private List<MiniPhotoFollowOrderModification> photoFollowOrderModifications;
	
	/**
     * 摄影团队
     */
	private MiniPhotoTeam photoTeam;
	
	/**
	 * Free-form extra values keyed by string; the getter hands back the same map instance that was
	 * set, so changes through it affect this order.
	 */
	private Map<String,Object> map;
	//预计尾款
	private int expectedResidualPayment;
	
	//客户详细地址
	private String customerAddress;
	
	/**
	 * 精修费用
	 */
	private int fineFixMoney;
	
	/**
	 * 额外精修费用
	 */
	private int extraFineFixMoney;
	
	/**
	 * 赠送精修张数
	 */
	private int givenFineFixCount;

	/**
	 * 婚件是否已交付
	 */
	private boolean weddingItemDelivered;

	/**
	 * 套餐分类
	 */
	private MiniPackageType packageType;

	/**
	 * 需求调查表状态 true：已经收集
	 */
	private boolean demandSurveyFinished;

	/**
	 * 欠款金额
	 */
	private int arrears;


	/**
	 * 需求调查表H5 URL
	 */
	private String demandSurveyH5Url;
	
	/**
     * 跟进状态
     *
     */
    public static enum Progress{
    	
    	

		/**
		 * 待付款
		 */
		notPayDeposit(1,"待付款","30分钟内未支付，订单将自动失效","已经收到您的款项"),
		/**
		 * 待拍摄
		 */
		notShoot(2,"待拍摄","会有顾问通知你到店挑选婚纱和拍摄婚纱照","摄影师已经完成拍摄"),
		/**
		 * 待初修
		 */
		notMinorFix(3,"待初修","照片正在初修中，请稍候","摄影师已经提交了初修照片"),
		/**
		 * 待在线选片
		 */
		notSelectPhoto(4,"待在线选片","选片期间如有疑问，请咨询顾问","您完成了在线选片的流程"), 
		/**
		 * 待精修设计
		 */
		notFineFixAndDesign(5,"待精修设计","数码师会主动联系你看精修设计效果，请稍作等待","您选择的照片已经完成精修，选择的婚件也已经完成设计"), 
		/**
		 * 待制作婚件
		 */
		notMakeWeddingItem(6,"待制作婚件","精修设计后，我们将制作婚件，期间会有数码师与你联系","您的订购婚件已经全部制作并完成验货"),
		/**
		 * 待取件
		 */
		notGiveWeddingItem(7,"待取件","你的婚件已经制作完成，请等待顾问通知领取或寄送","您的婚件已经进行配送，感谢您的请耐心等待"),
		/**
		 * 待结单
		 */
		notFinished(8,"待结单","领取婚件后，你的订单将会完成","感谢您在婚礼猫的拍摄，欢迎您再次光临！"),
		/**
		 * 结单
		 */
		finished(9,"结单","你的订单已完成，可以看看婚礼猫的其他服务项目，祝您生活愉快",""),
		/**
		 * 重拍
		 */
		reShoot(10,"重拍","",""),
		
		/**
		 * 退款中
		 */
		notRefund(99,"退款中","你的退款申请已经收到，正在处理中，请耐心等待","已经退款"),
		/**
		 * 已经退款
		 */
		refund(100,"退款完成","没能给您提供满意的服务，我们深表遗憾。希望您能一如既往地支持婚礼猫平台，谢谢",""),
		
		
		/**
		 * 已付保留金
		 */
		notDeal(20, "已付保留金", "您已支付保留金，如确认下单请联系顾问", ""),
		
		/**
		 * 已退保留金
		 */
		retentionRefund(21, "已退保留金", "没能给您提供满意的服务，我们深表遗憾。希望您能一如既往地支持婚礼猫平台，谢谢", "");

		

		/**
		 * Enum constructors are implicitly private, so these constants are the only Progress
		 * values; step is what stage comparisons use.
		 */
		private Progress(int step,String name ,String descText,String completeText) {
			this.step = step;
			this.name = name;
			this.descText = descText;
			this.completeText = completeText;
		}
		/**
		 * Steps are not in declaration order: notDeal is 20 and retentionRefund 21 but are
		 * declared after refund at 100, so ordinal() and compareTo() rank stages differently from
		 * the step methods.
		 */
		private int step;
		public int getStep() {
			return step;
		}
		
		// 是否已经过去这一步了
		public boolean isBeforeStep(Progress progress) {
			// Compares by step only, e.g. notShoot (2) against notSelectPhoto (4) gives 2 < 4,
			// true; refund (100) against finished (9) gives false. A null argument throws
			// NullPointerException.
			return this.step < progress.getStep();
		}

		// 是否处于当前步骤
		public boolean isCurrentStep(Progress progress) {
			// Two constants are equal here only when their steps match; since every constant has a
			// distinct step, this is true only for the same constant.
			return progress.getStep() == this.getStep();
		}

		// 是否还未到达这一步
		public boolean isAfterStep(Progress progress) {

			// Strict greater-than on step, e.g. reShoot (10) against finished (9) gives true and
			// notRefund (99) against notDeal (20) gives true, so the refund stages rank after
			// every other stage.
			return this.step > progress.getStep();

		}

		/**
		 * Short stage label; descText is the message for the current stage and completeText the
		 * message once the stage is done.
		 */
		private String name;
		private String descText;
		public String getName() {
			return name;
		}
		public String getDescText() {
			return descText;
		}

		/**
		 * Empty for finished, reShoot, refund, notDeal and retentionRefund, so callers get an
		 * empty string rather than null for those.
		 */
		private String completeText;
		public String getCompleteText() {
			return completeText;
		}
		
	}
    
	 /**
     * 交通方式
     *
     */
    public static enum TrafficWay{
		/**
		 * Declared first, so its ordinal() is 0; reordering constants changes ordinal values for
		 * any code relying on them.
		 */
		newSpecial,

		/**
		 * 商务
		 */
		business,
		
		/**
		 * 专车
		 */
		special,

		/**
		 * 自驾
		 */
		selfDriving,

		/**
		 * 的士
		 */
		taxi;
    }

	/**
	 * 套餐分类枚举
	 */
    public static enum MiniPackageType {
		/**
		 * Each constant carries a fixed readable label returned by getDesc().
		 */
		activity("活动套餐"),
		selection("自由组合");

		MiniPackageType(String desc) {
			this.desc = desc;
		}

		/**
		 * Set once in the constructor and never changed afterwards.
		 */
		private String desc;

		public String getDesc() {
			return desc;
		}

	}

	/**
	 * Returns null until a type is set, since the field has no default.
	 */
	public MiniPackageType getPackageType() {
		return packageType;
	}

	public void setPackageType(MiniPackageType packageType) {
		this.packageType = packageType;
	}

	/**
	 * Defaults to false, so an order whose survey state was never set reads as not collected.
	 */
	public boolean isDemandSurveyFinished() {
		return demandSurveyFinished;
	}

	public void setDemandSurveyFinished(boolean demandSurveyFinished) {
		this.demandSurveyFinished = demandSurveyFinished;
	}

	public String getDemandSurveyH5Url() {
		return demandSurveyH5Url;
	}

	public void setDemandSurveyH5Url(String demandSurveyH5Url) {
		this.demandSurveyH5Url = demandSurveyH5Url;
	}

	/**
	 * Returns whatever enum value was set, or null when none was.
	 */
	public PhotographerLevelEnum getPhotographerLevel() {
		return photographerLevel;
	}

	public void setPhotographerLevel(PhotographerLevelEnum photographerLevel) {
		this.photographerLevel = photographerLevel;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getNegativeCount() {
		return negativeCount;
	}
	public void setNegativeCount(int negativeCount) {
		this.negativeCount = negativeCount;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	
	public int getConsultantOid() {
		return consultantOid;
	}
	public void setConsultantOid(int consultantOid) {
		this.consultantOid = consultantOid;
	}
	/**
	 * Declared among the accessors but serialized like every other instance field; it is not
	 * filled from consultantOid here.
	 */
	private String consultantName;
	
	public String getConsultantName() {
		return consultantName;
	}
	public void setConsultantName(String consultantName) {
		this.consultantName = consultantName;
	}
	/**
	 * The id and the photoTeam object are stored independently; setting one leaves the other
	 * unchanged.
	 */
	public int getPhotoTeamId() {
		return photoTeamId;
	}
	public void setPhotoTeamId(int photoTeamId) {
		this.photoTeamId = photoTeamId;
	}
	public int getWeddingPackageId() {
		return weddingPackageId;
	}
	public void setWeddingPackageId(int weddingPackageId) {
		this.weddingPackageId = weddingPackageId;
	}
	/**
	 * scenicFirstId and scenicFirstName are separate fields; nothing ties the name to the id.
	 */
	public int getScenicFirstId() {
		return scenicFirstId;
	}
	public void setScenicFirstId(int scenicFirstId) {
		this.scenicFirstId = scenicFirstId;
	}
	public int getScenicSecondId() {
		return scenicSecondId;
	}
	public void setScenicSecondId(int scenicSecondId) {
		this.scenicSecondId = scenicSecondId;
	}
	public int getPhotoTeamPrice() {
		return photoTeamPrice;
	}
	public void setPhotoTeamPrice(int photoTeamPrice) {
		this.photoTeamPrice = photoTeamPrice;
	}
	
	public int getScenicPrice() {
		return scenicPrice;
	}
	public void setScenicPrice(int scenicPrice) {
		this.scenicPrice = scenicPrice;
	}
	public int getClothingPrice() {
		return clothingPrice;
	}
	public void setClothingPrice(int clothingPrice) {
		this.clothingPrice = clothingPrice;
	}
	/**
	 * Free-text status kept alongside the Progress enum; neither is derived from the other.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getShootCategory() {
		return shootCategory;
	}
	public void setShootCategory(String shootCategory) {
		this.shootCategory = shootCategory;
	}

	public String getClothing() {
		return clothing;
	}
	public void setClothing(String clothing) {
		this.clothing = clothing;
	}
	public int getPackagePrice() {
		return packagePrice;
	}
	public void setPackagePrice(int packagePrice) {
		this.packagePrice = packagePrice;
	}
	/**
	 * Null when no traffic way was chosen.
	 */
	public TrafficWay getTrafficWay() {
		return trafficWay;
	}
	public void setTrafficWay(TrafficWay trafficWay) {
		this.trafficWay = trafficWay;
	}
	public Progress getProgress() {
		return progress;
	}
	/**
	 * Replaces only the enum; progressName and progressDescText keep their old values until set
	 * themselves.
	 */
	public void setProgress(Progress progress) {
		this.progress = progress;
	}
	
	public String getEntrance() {
		return entrance;
	}

	public void setEntrance(String entrance) {
		this.entrance = entrance;
	}

	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getPhotographer() {
		return photographer;
	}
	public void setPhotographer(String photographer) {
		this.photographer = photographer;
	}
	public String getWeddingPackage() {
		return weddingPackage;
	}
	public void setWeddingPackage(String weddingPackage) {
		this.weddingPackage = weddingPackage;
	}
	public String getScenicFirstName() {
		return scenicFirstName;
	}
	public void setScenicFirstName(String scenicFirstName) {
		this.scenicFirstName = scenicFirstName;
	}
	public String getScenicSecondName() {
		return scenicSecondName;
	}
	public void setScenicSecondName(String scenicSecondName) {
		this.scenicSecondName = scenicSecondName;
	}
	/**
	 * Returns the list reference as stored, or null if never set; callers must null-check before
	 * iterating.
	 */
	public List<MiniPhotoSpecialOffer> getMiniPhotoSpecialOffers() {
		return miniPhotoSpecialOffers;
	}
	public void setMiniPhotoSpecialOffers(
			List<MiniPhotoSpecialOffer> miniPhotoSpecialOffers) {
		this.miniPhotoSpecialOffers = miniPhotoSpecialOffers;
	}
	public String getProgressName() {
		return progressName;
	}
	public void setProgressName(String progressName) {
		this.progressName = progressName;
	}
	public int getWeddingPackagePrice() {
		return weddingPackagePrice;
	}
	public void setWeddingPackagePrice(int weddingPackagePrice) {
		this.weddingPackagePrice = weddingPackagePrice;
	}
	public String getProgressDescText() {
		return progressDescText;
	}
	public void setProgressDescText(String progressDescText) {
		this.progressDescText = progressDescText;
	}
	
	/**
	 * Null until set; the getter returns the same list instance without copying.
	 */
	public List<MiniPhotoFollowOrderModification> getPhotoFollowOrderModifications() {
		return photoFollowOrderModifications;
	}
	public void setPhotoFollowOrderModifications(
			List<MiniPhotoFollowOrderModification> photoFollowOrderModifications) {
		this.photoFollowOrderModifications = photoFollowOrderModifications;
	}
	public MiniPhotoTeam getPhotoTeam() {
		return photoTeam;
	}
	public void setPhotoTeam(MiniPhotoTeam photoTeam) {
		this.photoTeam = photoTeam;
	}
	public Date getShootTime() {
		return shootTime;
	}
	public void setShootTime(Date shootTime) {
		this.shootTime = shootTime;
	}
	/**
	 * Stored value only; it is not computed from the prices or the deposit.
	 */
	public int getExpectedResidualPayment() {
		return expectedResidualPayment;
	}
	public void setExpectedResidualPayment(int expectedResidualPayment) {
		this.expectedResidualPayment = expectedResidualPayment;
	}
	public int getExpectedExtraChosenPhotoMoney() {
		return expectedExtraChosenPhotoMoney;
	}
	public void setExpectedExtraChosenPhotoMoney(int expectedExtraChosenPhotoMoney) {
		this.expectedExtraChosenPhotoMoney = expectedExtraChosenPhotoMoney;
	}
	public int getDeposit() {
		return deposit;
	}
	public void setDeposit(int deposit) {
		this.deposit = deposit;
	}
	public Map<String, Object> getMap() {
		return map;
	}
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
	public String getCustomerAddress() {
		return customerAddress;
	}
	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}
	public int getExtraFineFixMoney() {
		return extraFineFixMoney;
	}
	public void setExtraFineFixMoney(int extraFineFixMoney) {
		this.extraFineFixMoney = extraFineFixMoney;
	}
	/**
	 * The same list reference that was set, so adding to it changes this order's tracks.
	 */
	public List<MiniPhotoFollowOrderTrack> getPhotoFollowOrderTracks() {
		return photoFollowOrderTracks;
	}
	public void setPhotoFollowOrderTracks(List<MiniPhotoFollowOrderTrack> photoFollowOrderTracks) {
		this.photoFollowOrderTracks = photoFollowOrderTracks;
	}
	public int getGivenFineFixCount() {
		return givenFineFixCount;
	}
	public void setGivenFineFixCount(int givenFineFixCount) {
		this.givenFineFixCount = givenFineFixCount;
	}
	public int getCouponPrice() {
		return couponPrice;
	}
	public void setCouponPrice(int couponPrice) {
		this.couponPrice = couponPrice;
	}
	public String getSourceCategory() {
		return sourceCategory;
	}
	public void setSourceCategory(String sourceCategory) {
		this.sourceCategory = sourceCategory;
	}
	/**
	 * canPayBalance, payBalance and payFull are independent booleans defaulting to false; no
	 * setter keeps them consistent with each other.
	 */
	public boolean isCanPayBalance() {
		return canPayBalance;
	}
	public void setCanPayBalance(boolean canPayBalance) {
		this.canPayBalance = canPayBalance;
	}
	public boolean isPayBalance() {
		return payBalance;
	}
	public void setPayBalance(boolean payBalance) {
		this.payBalance = payBalance;
	}
	public boolean isPayFull() {
		return payFull;
	}
	public void setPayFull(boolean payFull) {
		this.payFull = payFull;
	}
	public String getRequirementRemark() {
		return requirementRemark;
	}
	public void setRequirementRemark(String requirementRemark) {
		this.requirementRemark = requirementRemark;
	}
	public String getInterestedShootMonths() {
		return interestedShootMonths;
	}
	public void setInterestedShootMonths(String interestedShootMonths) {
		this.interestedShootMonths = interestedShootMonths;
	}
	public String getMaleName() {
		return maleName;
	}
	public void setMaleName(String maleName) {
		this.maleName = maleName;
	}
	public String getFemaleName() {
		return femaleName;
	}
	public void setFemaleName(String femaleName) {
		this.femaleName = femaleName;
	}
	public int getServicePrice() {
		return servicePrice;
	}
	public void setServicePrice(int servicePrice) {
		this.servicePrice = servicePrice;
	}
	public String getDermabrasion() {
		return dermabrasion;
	}
	public void setDermabrasion(String dermabrasion) {
		this.dermabrasion = dermabrasion;
	}
	public String getFigure() {
		return figure;
	}
	public void setFigure(String figure) {
		this.figure = figure;
	}
	public String getPhotoTypeSetting() {
		return photoTypeSetting;
	}
	public void setPhotoTypeSetting(String photoTypeSetting) {
		this.photoTypeSetting = photoTypeSetting;
	}
	/**
	 * fineFixMoney, extraFineFixMoney and givenFineFixCount are kept separately and not combined
	 * anywhere here.
	 */
	public int getFineFixMoney() {
		return fineFixMoney;
	}
	public void setFineFixMoney(int fineFixMoney) {
		this.fineFixMoney = fineFixMoney;
	}

	/**
	 * Set directly by callers; it is not derived from the other amounts.
	 */
	public int getArrears() {
		return arrears;
	}

	public void setArrears(int arrears) {
		this.arrears = arrears;
	}

	/**
	 * Defaults to false; it is not updated when progress moves past the delivery stages.
	 */
	public boolean isWeddingItemDelivered() {
		return weddingItemDelivered;
	}

	public void setWeddingItemDelivered(boolean weddingItemDelivered) {
		this.weddingItemDelivered = weddingItemDelivered;
	}
}
