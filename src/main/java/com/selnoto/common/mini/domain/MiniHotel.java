package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniHotel implements Serializable {

    private List<MiniBanquetHall> banquetHalls;
    private String businessType;
    private int id;
    private double totalGrade;
    private float environmentGrade;
    private float foodGrade;
    private float serviceGrade;
    private boolean hotHotel;
    private boolean independentFront;
    private boolean colsedToSubway;
    private boolean nearSubway;
    private boolean givenLayout;
    private boolean oneStopService;
    private boolean cityView;
    private boolean emceeService;
    private boolean freeCarFare;
    private boolean serviceFee;
    private String serviceFeeRemark;
    private boolean venueFee;
    private String venueFeeRemark;
    private boolean entryFee;
    private String entryFeeRemark;
    private int minPricePerTable;
    private int maxPricePerTable;
    private int minTableCount;
    private int maxTableCount;
    private float longitude;
    private float latitude;
    private String name;
    private boolean starHotel;
    private boolean uniqueHotel;
    private boolean westernFood;
    private boolean outdoor;
    private boolean cruises;
    private boolean highFlooHeight;
    private boolean ledScreen;
    private boolean fullView;
    private boolean giftPack;
    private boolean promotion;
    private boolean groupBuying;
    private String district;
    private String businessArea;
    private boolean largeWelcomeArea;
    private boolean noPillar;
    private boolean lawn;
    private boolean weddingHotel;
    private boolean halalCuisine;
    private boolean roomService;
    private boolean riverView;
    private boolean lakeView;
    private boolean nightSkyView;
    private boolean gardenView;
    private MiniImage firstImage;
    private String distance;
    private int commentCount;
    private List<MiniImage> slideImageGroup;
    private List<MiniWeddingMenu> weddingMenus;
    private String address;
    private String detail;
    private boolean takenDown;
    private int orderCount;
    private int goodCommentCount;
    private String editorialReviews;
    private int followCount;
    private String phone;

    public List<MiniBanquetHall> getBanquetHalls() {
        return banquetHalls;
    }

    public void setBanquetHalls(List<MiniBanquetHall> banquetHalls) {
        this.banquetHalls = banquetHalls;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getTotalGrade() {
        return totalGrade;
    }

    public void setTotalGrade(double totalGrade) {
        this.totalGrade = totalGrade;
    }

    public float getEnvironmentGrade() {
        return environmentGrade;
    }

    public void setEnvironmentGrade(float environmentGrade) {
        this.environmentGrade = environmentGrade;
    }

    public float getFoodGrade() {
        return foodGrade;
    }

    public void setFoodGrade(float foodGrade) {
        this.foodGrade = foodGrade;
    }

    public float getServiceGrade() {
        return serviceGrade;
    }

    public void setServiceGrade(float serviceGrade) {
        this.serviceGrade = serviceGrade;
    }

    public boolean isHotHotel() {
        return hotHotel;
    }

    public void setHotHotel(boolean hotHotel) {
        this.hotHotel = hotHotel;
    }

    public boolean isIndependentFront() {
        return independentFront;
    }

    public void setIndependentFront(boolean independentFront) {
        this.independentFront = independentFront;
    }

    public boolean isColsedToSubway() {
        return colsedToSubway;
    }

    public void setColsedToSubway(boolean colsedToSubway) {
        this.colsedToSubway = colsedToSubway;
    }

    public boolean isNearSubway() {
        return nearSubway;
    }

    public void setNearSubway(boolean nearSubway) {
        this.nearSubway = nearSubway;
    }

    public boolean isGivenLayout() {
        return givenLayout;
    }

    public void setGivenLayout(boolean givenLayout) {
        this.givenLayout = givenLayout;
    }

    public boolean isOneStopService() {
        return oneStopService;
    }

    public void setOneStopService(boolean oneStopService) {
        this.oneStopService = oneStopService;
    }

    public boolean isCityView() {
        return cityView;
    }

    public void setCityView(boolean cityView) {
        this.cityView = cityView;
    }

    public boolean isEmceeService() {
        return emceeService;
    }

    public void setEmceeService(boolean emceeService) {
        this.emceeService = emceeService;
    }

    public boolean isFreeCarFare() {
        return freeCarFare;
    }

    public void setFreeCarFare(boolean freeCarFare) {
        this.freeCarFare = freeCarFare;
    }

    public boolean isServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(boolean serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getServiceFeeRemark() {
        return serviceFeeRemark;
    }

    public void setServiceFeeRemark(String serviceFeeRemark) {
        this.serviceFeeRemark = serviceFeeRemark;
    }

    public boolean isVenueFee() {
        return venueFee;
    }

    public void setVenueFee(boolean venueFee) {
        this.venueFee = venueFee;
    }

    public String getVenueFeeRemark() {
        return venueFeeRemark;
    }

    public void setVenueFeeRemark(String venueFeeRemark) {
        this.venueFeeRemark = venueFeeRemark;
    }

    public boolean isEntryFee() {
        return entryFee;
    }

    public void setEntryFee(boolean entryFee) {
        this.entryFee = entryFee;
    }

    public String getEntryFeeRemark() {
        return entryFeeRemark;
    }

    public void setEntryFeeRemark(String entryFeeRemark) {
        this.entryFeeRemark = entryFeeRemark;
    }

    public int getMinPricePerTable() {
        return minPricePerTable;
    }

    public void setMinPricePerTable(int minPricePerTable) {
        this.minPricePerTable = minPricePerTable;
    }

    public int getMaxPricePerTable() {
        return maxPricePerTable;
    }

    public void setMaxPricePerTable(int maxPricePerTable) {
        this.maxPricePerTable = maxPricePerTable;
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

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isStarHotel() {
        return starHotel;
    }

    public void setStarHotel(boolean starHotel) {
        this.starHotel = starHotel;
    }

    public boolean isUniqueHotel() {
        return uniqueHotel;
    }

    public void setUniqueHotel(boolean uniqueHotel) {
        this.uniqueHotel = uniqueHotel;
    }

    public boolean isWesternFood() {
        return westernFood;
    }

    public void setWesternFood(boolean westernFood) {
        this.westernFood = westernFood;
    }

    public boolean isOutdoor() {
        return outdoor;
    }

    public void setOutdoor(boolean outdoor) {
        this.outdoor = outdoor;
    }

    public boolean isCruises() {
        return cruises;
    }

    public void setCruises(boolean cruises) {
        this.cruises = cruises;
    }

    public boolean isHighFlooHeight() {
        return highFlooHeight;
    }

    public void setHighFlooHeight(boolean highFlooHeight) {
        this.highFlooHeight = highFlooHeight;
    }

    public boolean isLedScreen() {
        return ledScreen;
    }

    public void setLedScreen(boolean ledScreen) {
        this.ledScreen = ledScreen;
    }

    public boolean isFullView() {
        return fullView;
    }

    public void setFullView(boolean fullView) {
        this.fullView = fullView;
    }

    public boolean isGiftPack() {
        return giftPack;
    }

    public void setGiftPack(boolean giftPack) {
        this.giftPack = giftPack;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public void setPromotion(boolean promotion) {
        this.promotion = promotion;
    }

    public boolean isGroupBuying() {
        return groupBuying;
    }

    public void setGroupBuying(boolean groupBuying) {
        this.groupBuying = groupBuying;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }

    public boolean isLargeWelcomeArea() {
        return largeWelcomeArea;
    }

    public void setLargeWelcomeArea(boolean largeWelcomeArea) {
        this.largeWelcomeArea = largeWelcomeArea;
    }

    public boolean isNoPillar() {
        return noPillar;
    }

    public void setNoPillar(boolean noPillar) {
        this.noPillar = noPillar;
    }

    public boolean isLawn() {
        return lawn;
    }

    public void setLawn(boolean lawn) {
        this.lawn = lawn;
    }

    public boolean isWeddingHotel() {
        return weddingHotel;
    }

    public void setWeddingHotel(boolean weddingHotel) {
        this.weddingHotel = weddingHotel;
    }

    public boolean isHalalCuisine() {
        return halalCuisine;
    }

    public void setHalalCuisine(boolean halalCuisine) {
        this.halalCuisine = halalCuisine;
    }

    public boolean isRoomService() {
        return roomService;
    }

    public void setRoomService(boolean roomService) {
        this.roomService = roomService;
    }

    public boolean isRiverView() {
        return riverView;
    }

    public void setRiverView(boolean riverView) {
        this.riverView = riverView;
    }

    public boolean isLakeView() {
        return lakeView;
    }

    public void setLakeView(boolean lakeView) {
        this.lakeView = lakeView;
    }

    public boolean isNightSkyView() {
        return nightSkyView;
    }

    public void setNightSkyView(boolean nightSkyView) {
        this.nightSkyView = nightSkyView;
    }

    public boolean isGardenView() {
        return gardenView;
    }

    public void setGardenView(boolean gardenView) {
        this.gardenView = gardenView;
    }

    public MiniImage getFirstImage() {
        return firstImage;
    }

    public void setFirstImage(MiniImage firstImage) {
        this.firstImage = firstImage;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<MiniImage> getSlideImageGroup() {
        return slideImageGroup;
    }

    public void setSlideImageGroup(List<MiniImage> slideImageGroup) {
        this.slideImageGroup = slideImageGroup;
    }

    public List<MiniWeddingMenu> getWeddingMenus() {
        return weddingMenus;
    }

    public void setWeddingMenus(List<MiniWeddingMenu> weddingMenus) {
        this.weddingMenus = weddingMenus;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isTakenDown() {
        return takenDown;
    }

    public void setTakenDown(boolean takenDown) {
        this.takenDown = takenDown;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getGoodCommentCount() {
        return goodCommentCount;
    }

    public void setGoodCommentCount(int goodCommentCount) {
        this.goodCommentCount = goodCommentCount;
    }

    public String getEditorialReviews() {
        return editorialReviews;
    }

    public void setEditorialReviews(String editorialReviews) {
        this.editorialReviews = editorialReviews;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
