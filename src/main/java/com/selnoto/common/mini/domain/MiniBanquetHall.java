/*
 * Holds one banquet hall's details as a serializable bean, with no logic beyond the labels that
 * Pillar's toString produces. The numeric keys hotelId, planImageId and slideImageGroupId sit
 * beside the objects hotel, planImage and slideImages, and the class keeps no link between each
 * pair, so the caller fills each side on its own. The nested enums give the fixed choices for
 * pillar, welcome area, shape, style and landscape. The rest is capacity, charge, equipment flags
 * and free-text remarks, each kept through a plain getter and setter.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniBanquetHall implements Serializable {

	/**
	 * With this UID fixed, a stream written before fields were added or removed can still be read
	 * back; fields missing from the stream take their default values, so 0, false or null.
	 */
	private static final long serialVersionUID = -6180423189993574749L;

	/**
	 * Each key here is an int, so an unset key reads as 0. Setting hotel does not change hotelId,
	 * and setting hotelId does not change hotel, and the same holds for the plan image and slide
	 * images.
	 */
	private int id;
	private int hotelId;
	private int planImageId;
	private int slideImageGroupId;

	/**
	 * Serializing the hall also writes these referenced objects, so the runtime types of hotel,
	 * planImage and every element in slideImages must be serializable, or writeObject throws
	 * NotSerializableException.
	 */
	private MiniHotel hotel;
	private List<MiniImage> slideImages;
	private MiniImage planImage;

	private String name; // 宴会厅名字
	private boolean fullView; // 是否景观宴会厅
	private Style style; // 风格(中式,西式)
	private boolean outOfHotel; // 是否户外
	private int floor; // 楼层
	/**
	 * hallArea is a whole number and floorHeight allows fractions; the class fixes no unit for
	 * either and checks no range.
	 */
	private int hallArea; // 厅的面积
	private float floorHeight; // 楼层高度

	/**
	 * minCharge is an int with no currency or scale set here, and minChargeRemark is free text
	 * stored beside it without parsing.
	 */
	private int minCharge;
	private String minChargeRemark;
	/**
	 * The setters store any values, so nothing here stops minTableCount from being greater than
	 * maxTableCount or either from being negative.
	 */
	private int minTableCount; // 最少桌数
	private int maxTableCount; // 最多桌数
	private String tableRemark;

	private Pillar pillar; // 宴会厅内的柱子
	private WelcomeArea welcomeArea; // 迎宾区面积
	private String clothColor; // 桌布颜色

	private HallShape hallShape; // 形状
	private boolean lawn; // 草坪
	private String lawnRemark; // 草坪备注
	private boolean ledScreen; // LED屏
	private String ledScreenRemark; // LED屏备注
	private boolean projectionScreen; // 投影仪屏幕
	private String projectionScreenRemark; // 投影仪屏幕备注
	private boolean stage; // 品字型舞台
	private String stageRemark; // 品字型舞台
	private boolean tStage; // 7字型舞台
	private String tStageRemark; // 7字型舞台
	private boolean lightAndAcoustic; // 灯光音响
	private String lightAndAcousticRemark; // 灯光音响
	private Landscape landscape; // 景观

	private String supplementary; // 补充设施

	private String hotelName;

	/**
	 * toString is overridden to give a display label, but name() and Enum.valueOf still use the
	 * constant names. Parsing must therefore use a name such as blockingSight, not the label that
	 * toString returns.
	 */
	public static enum Pillar {
		none, blockingSight, notBlockingSight;

		@java.lang.Override
		public String toString() {
			switch (this) {
			case none:
				return "无柱";
			case blockingSight:
				return "有柱挡视线";
			case notBlockingSight:
				return "有柱不遮挡";
			}
			// The compiler needs a return after this switch statement. It is reached only by a
			// constant that has no case, and each of the three constants has one now.
			return "";
		}
	}

	/**
	 * For these enums, ordinal() and compareTo follow the order of declaration, so adding or
	 * reordering constants changes both results for existing constants.
	 */
	public static enum WelcomeArea {
		large, medium, small
	}

	public static enum HallShape {
		square, rectangle, sector, circle, irregular
	}

	public static enum Style {
		any, chinese, western
	}

	public static enum Landscape {
		none, riverView, lakeView, nightSkyView, gardenView, cityView
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHotelId() {
		return hotelId;
	}

	public void setHotelId(int hotelId) {
		this.hotelId = hotelId;
	}

	public int getPlanImageId() {
		return planImageId;
	}

	public void setPlanImageId(int planImageId) {
		this.planImageId = planImageId;
	}

	public int getSlideImageGroupId() {
		return slideImageGroupId;
	}

	public void setSlideImageGroupId(int slideImageGroupId) {
		this.slideImageGroupId = slideImageGroupId;
	}

	public MiniHotel getHotel() {
		return hotel;
	}

	public void setHotel(MiniHotel hotel) {
		this.hotel = hotel;
	}

	public List<MiniImage> getSlideImages() {
		return slideImages;
	}

	public void setSlideImages(List<MiniImage> slideImages) {
		this.slideImages = slideImages;
	}

	public MiniImage getPlanImage() {
		return planImage;
	}

	public void setPlanImage(MiniImage planImage) {
		this.planImage = planImage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFullView() {
		return fullView;
	}

	public void setFullView(boolean fullView) {
		this.fullView = fullView;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public boolean isOutOfHotel() {
		return outOfHotel;
	}

	public void setOutOfHotel(boolean outOfHotel) {
		this.outOfHotel = outOfHotel;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getHallArea() {
		return hallArea;
	}

	public void setHallArea(int hallArea) {
		this.hallArea = hallArea;
	}

	public float getFloorHeight() {
		return floorHeight;
	}

	public void setFloorHeight(float floorHeight) {
		this.floorHeight = floorHeight;
	}

	public int getMinCharge() {
		return minCharge;
	}

	public void setMinCharge(int minCharge) {
		this.minCharge = minCharge;
	}

	public String getMinChargeRemark() {
		return minChargeRemark;
	}

	public void setMinChargeRemark(String minChargeRemark) {
		this.minChargeRemark = minChargeRemark;
	}

	public int getMinTableCount() {
		return minTableCount;
	}

	public void setMinTableCount(int minTableCount) {
		this.minTableCount = minTableCount;
	}

	public int getMaxTableCount() {
		return maxTableCount;
	}

	public void setMaxTableCount(int maxTableCount) {
		this.maxTableCount = maxTableCount;
	}

	public String getTableRemark() {
		return tableRemark;
	}

	public void setTableRemark(String tableRemark) {
		this.tableRemark = tableRemark;
	}

	public Pillar getPillar() {
		return pillar;
	}

	public void setPillar(Pillar pillar) {
		this.pillar = pillar;
	}

	public MiniBanquetHall.WelcomeArea getWelcomeArea() {
		return welcomeArea;
	}

	public void setWelcomeArea(MiniBanquetHall.WelcomeArea welcomeArea) {
		this.welcomeArea = welcomeArea;
	}

	public String getClothColor() {
		return clothColor;
	}

	public void setClothColor(String clothColor) {
		this.clothColor = clothColor;
	}

	public MiniBanquetHall.HallShape getHallShape() {
		return hallShape;
	}

	public void setHallShape(MiniBanquetHall.HallShape hallShape) {
		this.hallShape = hallShape;
	}

	public boolean isLawn() {
		return lawn;
	}

	public void setLawn(boolean lawn) {
		this.lawn = lawn;
	}

	public String getLawnRemark() {
		return lawnRemark;
	}

	public void setLawnRemark(String lawnRemark) {
		this.lawnRemark = lawnRemark;
	}

	public boolean isLedScreen() {
		return ledScreen;
	}

	public void setLedScreen(boolean ledScreen) {
		this.ledScreen = ledScreen;
	}

	public String getLedScreenRemark() {
		return ledScreenRemark;
	}

	public void setLedScreenRemark(String ledScreenRemark) {
		this.ledScreenRemark = ledScreenRemark;
	}

	public boolean isProjectionScreen() {
		return projectionScreen;
	}

	public void setProjectionScreen(boolean projectionScreen) {
		this.projectionScreen = projectionScreen;
	}

	public String getProjectionScreenRemark() {
		return projectionScreenRemark;
	}

	public void setProjectionScreenRemark(String projectionScreenRemark) {
		this.projectionScreenRemark = projectionScreenRemark;
	}

	public boolean isStage() {
		return stage;
	}

	public void setStage(boolean stage) {
		this.stage = stage;
	}

	public String getStageRemark() {
		return stageRemark;
	}

	public void setStageRemark(String stageRemark) {
		this.stageRemark = stageRemark;
	}

	/**
	 * Under JavaBeans naming, istStage and settStage map to the property tStage, and
	 * gettStageRemark and settStageRemark map to tStageRemark, because the first letter after the
	 * prefix is already lower case.
	 */
	public boolean istStage() {
		return tStage;
	}

	public void settStage(boolean tStage) {
		this.tStage = tStage;
	}

	public String gettStageRemark() {
		return tStageRemark;
	}

	public void settStageRemark(String tStageRemark) {
		this.tStageRemark = tStageRemark;
	}

	public boolean isLightAndAcoustic() {
		return lightAndAcoustic;
	}

	public void setLightAndAcoustic(boolean lightAndAcoustic) {
		this.lightAndAcoustic = lightAndAcoustic;
	}

	public String getLightAndAcousticRemark() {
		return lightAndAcousticRemark;
	}

	public void setLightAndAcousticRemark(String lightAndAcousticRemark) {
		this.lightAndAcousticRemark = lightAndAcousticRemark;
	}

	public MiniBanquetHall.Landscape getLandscape() {
		return landscape;
	}

	public void setLandscape(MiniBanquetHall.Landscape landscape) {
		this.landscape = landscape;
	}

	public String getSupplementary() {
		return supplementary;
	}

	public void setSupplementary(String supplementary) {
		this.supplementary = supplementary;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

}
