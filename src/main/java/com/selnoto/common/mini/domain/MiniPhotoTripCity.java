package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniPhotoTripCity implements Serializable {

    private String name;
    private List<MiniPhotoTripGuestWork> guestWorks;
    private MiniPhotoExperienceStore experienceStore;
    private String shadeImgFileName;
    private String code;
    private String description;
    private float foodScore;
    private float shoppingScore;
    private float scenicScore;
    private float leisureScore;
    private float totalGrade;
    private List<MiniPhotoTeamComment> teamComments;
    private String gradePercent;
    private int id;
    private List<MiniPhotoTeam> tripTeams;
    private boolean popular;
    private String coverImgFileName;
    private List<MiniPhotoTripShootPackage> tripPackages;
    private List<MiniPhotoTripCityComment> comments;
    private List<MiniPhotoTripWorks> tripWorks;
    private List<MiniCommunityPost> tripPosts;
    private String tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MiniPhotoTripGuestWork> getGuestWorks() {
        return guestWorks;
    }

    public void setGuestWorks(List<MiniPhotoTripGuestWork> guestWorks) {
        this.guestWorks = guestWorks;
    }

    public MiniPhotoExperienceStore getExperienceStore() {
        return experienceStore;
    }

    public void setExperienceStore(MiniPhotoExperienceStore experienceStore) {
        this.experienceStore = experienceStore;
    }

    public String getShadeImgFileName() {
        return shadeImgFileName;
    }

    public void setShadeImgFileName(String shadeImgFileName) {
        this.shadeImgFileName = shadeImgFileName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getFoodScore() {
        return foodScore;
    }

    public void setFoodScore(float foodScore) {
        this.foodScore = foodScore;
    }

    public float getShoppingScore() {
        return shoppingScore;
    }

    public void setShoppingScore(float shoppingScore) {
        this.shoppingScore = shoppingScore;
    }

    public float getScenicScore() {
        return scenicScore;
    }

    public void setScenicScore(float scenicScore) {
        this.scenicScore = scenicScore;
    }

    public float getLeisureScore() {
        return leisureScore;
    }

    public void setLeisureScore(float leisureScore) {
        this.leisureScore = leisureScore;
    }

    public float getTotalGrade() {
        return totalGrade;
    }

    public void setTotalGrade(float totalGrade) {
        this.totalGrade = totalGrade;
    }

    public List<MiniPhotoTeamComment> getTeamComments() {
        return teamComments;
    }

    public void setTeamComments(List<MiniPhotoTeamComment> teamComments) {
        this.teamComments = teamComments;
    }

    public String getGradePercent() {
        return gradePercent;
    }

    public void setGradePercent(String gradePercent) {
        this.gradePercent = gradePercent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<MiniPhotoTeam> getTripTeams() {
        return tripTeams;
    }

    public void setTripTeams(List<MiniPhotoTeam> tripTeams) {
        this.tripTeams = tripTeams;
    }

    public boolean isPopular() {
        return popular;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public String getCoverImgFileName() {
        return coverImgFileName;
    }

    public void setCoverImgFileName(String coverImgFileName) {
        this.coverImgFileName = coverImgFileName;
    }

    public List<MiniPhotoTripShootPackage> getTripPackages() {
        return tripPackages;
    }

    public void setTripPackages(List<MiniPhotoTripShootPackage> tripPackages) {
        this.tripPackages = tripPackages;
    }

    public List<MiniPhotoTripCityComment> getComments() {
        return comments;
    }

    public void setComments(List<MiniPhotoTripCityComment> comments) {
        this.comments = comments;
    }

    public List<MiniPhotoTripWorks> getTripWorks() {
        return tripWorks;
    }

    public void setTripWorks(List<MiniPhotoTripWorks> tripWorks) {
        this.tripWorks = tripWorks;
    }

    public List<MiniCommunityPost> getTripPosts() {
        return tripPosts;
    }

    public void setTripPosts(List<MiniCommunityPost> tripPosts) {
        this.tripPosts = tripPosts;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

}
