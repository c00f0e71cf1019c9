/*
 * Describes one purchasable mall service with its prices, display media, counters, merchant link
 * and theme options, and defines the category enum that the mall work also uses. The enum maps
 * merchant category strings to categories and supplies a display label for each. The outer class
 * is a plain mutable bean with one accessor pair per field.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniMallService implements Serializable {

	private static final long serialVersionUID = -2553115442114317089L;

	private int id;
	private ServiceCategory serviceCategory;
	private String name;
	/**
	 * Both prices are ints stored as given, and nothing here requires price to be at most
	 * originPrice.
	 */
	private int originPrice;
	private int price;
	private String coverImageFileName;
	private String description;
	private int collectionNumber;
	private int orderNumber;
	private int browsingNumber;
	/**
	 * The image, option and theme lists are held by reference, so changes to the caller's list
	 * show through the getter.
	 */
	private List<MiniImage> displayImages;
	private MiniMerchant merchant;
	/**
	 * An int flag rather than a boolean; any value the caller stores reads back unchanged.
	 */
	private int hasCollect;
	/**
	 * Kept beside coverImageFileName, and neither is built from the other here, so a caller must
	 * fill whichever one it needs.
	 */
	private String coverImageUrl;
	private List<MiniServicePredefineOption> miniServicePredefineOption;
	private boolean takenDown;
	private String displayVideoUrl;
	private String displayVideoDescription;
	private List<MiniServiceTheme> serviceThemes;
	private List<MiniServiceThemeColor> serviceThemeColors;
	/**
	 * Free text, independent of the takenDown flag above; setting one does not update the other.
	 */
	private String status; // 状态

	public enum ServiceCategory {
		Video, Host, FollowShoot, Planning, MakeupModelling;
		/**
		 * Compares the argument against four fixed strings. These match the constant names of
		 * MiniMallWork.WorkType, so passing a work type's name() gives its category; for example,
		 * "WeddingCamera" returns Video. Any other value, null included, falls through to
		 * Planning, because equals on a string literal returns false for null.
		 */
		public static ServiceCategory fromMerchantCategory(String category) {
			if ("WeddingFollowShot".equals(category)) {
				return FollowShoot;
			} else if ("WeddingCamera".equals(category)) {
				return ServiceCategory.Video;
			} else if ("WeddingHost".equals(category)) {
				return Host;
			} else if ("WeddingMakeUp".equals(category)) {
				return MakeupModelling;
			} else {
				return Planning;
			}
		}

		/**
		 * Returns one display label per constant. Planning has no case of its own and takes the
		 * default label, so any constant added later also gets that label until it has its own
		 * case.
		 */
		public String getName() {
			switch (this) {
			case Video:
				return "婚礼摄像";
			case Host:
				return "主持司仪";
			case FollowShoot:
				return "婚礼跟拍";
			case MakeupModelling:
				return "化妆造型";
			default:
				return "婚礼策划";
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ServiceCategory getServiceCategory() {
		return serviceCategory;
	}

	public void setServiceCategory(ServiceCategory serviceCategory) {
		this.serviceCategory = serviceCategory;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(int originPrice) {
		this.originPrice = originPrice;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getCoverImageFileName() {
		return coverImageFileName;
	}

	public void setCoverImageFileName(String coverImageFileName) {
		this.coverImageFileName = coverImageFileName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCollectionNumber() {
		return collectionNumber;
	}

	public void setCollectionNumber(int collectionNumber) {
		this.collectionNumber = collectionNumber;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public int getBrowsingNumber() {
		return browsingNumber;
	}

	public void setBrowsingNumber(int browsingNumber) {
		this.browsingNumber = browsingNumber;
	}

	public List<MiniImage> getDisplayImages() {
		return displayImages;
	}

	public void setDisplayImages(List<MiniImage> displayImages) {
		this.displayImages = displayImages;
	}

	public MiniMerchant getMerchant() {
		return merchant;
	}

	public void setMerchant(MiniMerchant merchant) {
		this.merchant = merchant;
	}

	public int getHasCollect() {
		return hasCollect;
	}

	public void setHasCollect(int hasCollect) {
		this.hasCollect = hasCollect;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public List<MiniServicePredefineOption> getMiniServicePredefineOption() {
		return miniServicePredefineOption;
	}

	public void setMiniServicePredefineOption(List<MiniServicePredefineOption> miniServicePredefineOption) {
		this.miniServicePredefineOption = miniServicePredefineOption;
	}

	public boolean isTakenDown() {
		return takenDown;
	}

	public void setTakenDown(boolean takenDown) {
		this.takenDown = takenDown;
	}

	public String getDisplayVideoUrl() {
		return displayVideoUrl;
	}

	public void setDisplayVideoUrl(String displayVideoUrl) {
		this.displayVideoUrl = displayVideoUrl;
	}

	public String getDisplayVideoDescription() {
		return displayVideoDescription;
	}

	public void setDisplayVideoDescription(String displayVideoDescription) {
		this.displayVideoDescription = displayVideoDescription;
	}

	public List<MiniServiceTheme> getServiceThemes() {
		return serviceThemes;
	}

	public void setServiceThemes(List<MiniServiceTheme> serviceThemes) {
		this.serviceThemes = serviceThemes;
	}

	public List<MiniServiceThemeColor> getServiceThemeColors() {
		return serviceThemeColors;
	}

	public void setServiceThemeColors(List<MiniServiceThemeColor> serviceThemeColors) {
		this.serviceThemeColors = serviceThemeColors;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
