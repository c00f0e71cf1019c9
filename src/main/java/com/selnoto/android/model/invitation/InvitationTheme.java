/*
 * Describes one invitation theme as a Realm object, keyed by the theme string. Besides display
 * fields and flags it holds lists of example image URLs and special fonts, plus four lists of
 * InvitationPageTemplate for cover, info, blessing and jigsaw pages. Accessors delegate to
 * realmGet$ and realmSet$ methods over the fields. clone first takes a shallow copy, then swaps
 * each non-null list for a new list of cloned elements, so the copy can have templates added or
 * removed without touching this theme's lists. Template copying goes through cloneTemplates and
 * InvitationPageTemplate.clone, which also rebuilds each template's block list.
 */
package com.selnoto.android.model.invitation;

import io.realm.ab;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Iterator;
import java.util.List;

/**
 * 请柬主题
 */
public class InvitationTheme extends RealmObject implements ab,
		Cloneable {
	private String exampleInvitation;
	/**
	 * Realm treats this String as the primary key, so two stored themes are told apart by it.
	 */
	@PrimaryKey
	private String theme;
	private String nameCn;
	private String exampleImgUrl4CoverPage;
	private String defaultCoverImgUrl;
	private RealmList<InvitationFont> specialFonts;// 专用字体文件
	private RealmList<RealmString> exampleImgUrls;// 示例图的url
	private boolean isHot;
	private boolean isNew;
	/**
	 * Only a flag; nothing in this class removes a theme or skips one because of it.
	 */
	private boolean deleted;// 是否被删除
	/**
	 * Stored as a number only; no comparison or increment happens in this class.
	 */
	private int updateVersion;// 更新版本
	private int usageCount;

	/**
	 * The four template lists are each handled in clone the same way, one null check per list.
	 */
	private RealmList<InvitationPageTemplate> coverPageTemplates;// 封面页模板列表
	private RealmList<InvitationPageTemplate> infoPageTemplates;// 信息页模板列表
	private RealmList<InvitationPageTemplate> blessingPageTemplates;// 祝福页模板列表
	private RealmList<InvitationPageTemplate> jigsawPageTemplates;// 拼图页模板列表

	/**
	 * CloneNotSupportedException is caught here, so callers never see it. If super.clone fails,
	 * null is returned. If an element clone fails later, the copy is returned with only the lists
	 * handled before the failure replaced.
	 */
	@Override
	public InvitationTheme clone() {
		// Starts as null so the value returned after a failed super.clone is null.
		InvitationTheme theme = null;
		try {
			theme = (InvitationTheme) super.clone();

			// A null list is left as is, so the copy also holds null there rather than an empty
			// list.
			if (theme.getExampleImgUrls() != null) {
				RealmList<RealmString> urls = new RealmList<RealmString>();
				// The elements are added in iteration order, so the copy keeps the URL order; what
				// RealmString.clone copies is decided by that class.
				for (Iterator<RealmString> iterator = theme.getExampleImgUrls()
						.iterator(); iterator.hasNext();) {
					RealmString string = iterator.next();
					urls.add(string.clone());
				}
				theme.setExampleImgUrls(urls);
			}

			if (theme.getSpecialFonts() != null) {
				RealmList<InvitationFont> fonts = new RealmList<InvitationFont>();
				// The fonts are added in the same order as the source; a null element would throw
				// a NullPointerException here.
				for (Iterator<InvitationFont> iterator = theme.getSpecialFonts()
						.iterator(); iterator.hasNext();) {
					InvitationFont font = iterator.next();
					fonts.add(font.clone());
				}
				theme.setSpecialFonts(fonts);
			}

			// 封面页模板
			if (theme.getCoverPageTemplates() != null) {
				// Each template's own clone iterates its blocks. A template whose block list is
				// null throws a NullPointerException, which the catch below does not handle, so it
				// leaves this method.
				theme.setCoverPageTemplates(cloneTemplates(theme.getCoverPageTemplates()));
			}

			// 信息页模板
			if (theme.getInfoPageTemplates() != null) {
				theme.setInfoPageTemplates(cloneTemplates(theme.getInfoPageTemplates()));
			}

			// 祝福页模板
			if (theme.getBlessingPageTemplates() != null) {
				theme.setBlessingPageTemplates(cloneTemplates(theme.getBlessingPageTemplates()));
			}

			// 拼图页模板
			if (theme.getJigsawPageTemplates() != null) {
				theme.setJigsawPageTemplates(cloneTemplates(theme.getJigsawPageTemplates()));
			}
		} catch (CloneNotSupportedException e) {
			// Only the stack trace is printed; execution continues to the return below.
			e.printStackTrace();
		}

		return theme;
	}

	/**
	 * A new list holding a clone of each template, in order.
	 */
	private static RealmList<InvitationPageTemplate> cloneTemplates(List<InvitationPageTemplate> templates)
			throws CloneNotSupportedException {
		// The input is taken as a List because the getters return List, and a RealmList is
		// returned because the setters need one. An empty input gives an empty list.
		RealmList<InvitationPageTemplate> clones = new RealmList<InvitationPageTemplate>();
		for (InvitationPageTemplate template : templates) {
			// Any CloneNotSupportedException from a template stops the loop and goes up to clone,
			// where it is caught.
			clones.add(template.clone());
		}
		return clones;
	}

	public InvitationTheme() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	public String getExampleInvitation() {
		return realmGet$exampleInvitation();
	}

	public void setExampleInvitation(String exampleInvitation) {
		realmSet$exampleInvitation(exampleInvitation);
	}

	public String getTheme() {
		return realmGet$theme();
	}

	public void setTheme(String theme) {
		realmSet$theme(theme);
	}

	public String getNameCn() {
		return realmGet$nameCn();
	}

	public void setNameCn(String nameCn) {
		realmSet$nameCn(nameCn);
	}

	public String getExampleImgUrl4CoverPage() {
		return realmGet$exampleImgUrl4CoverPage();
	}

	public void setExampleImgUrl4CoverPage(String exampleImgUrl4CoverPage) {
		realmSet$exampleImgUrl4CoverPage(exampleImgUrl4CoverPage);
	}

	public RealmList<RealmString> getExampleImgUrls() {
		return realmGet$exampleImgUrls();
	}

	public void setExampleImgUrls(RealmList<RealmString> exampleImgUrls) {
		realmSet$exampleImgUrls(exampleImgUrls);
	}

	public RealmList<InvitationFont> getSpecialFonts() {
		return realmGet$specialFonts();
	}

	public void setSpecialFonts(RealmList<InvitationFont> specialFonts) {
		realmSet$specialFonts(specialFonts);
	}

	public boolean isHot() {
		return realmGet$isHot();
	}

	public void setHot(boolean isHot) {
		realmSet$isHot(isHot);
	}

	public boolean isNew() {
		return realmGet$isNew();
	}

	public void setNew(boolean isNew) {
		realmSet$isNew(isNew);
	}

	public boolean isDeleted() {
		return realmGet$deleted();
	}

	public void setDeleted(boolean deleted) {
		realmSet$deleted(deleted);
	}

	public int getUpdateVersion() {
		return realmGet$updateVersion();
	}

	public void setUpdateVersion(int updateVersion) {
		realmSet$updateVersion(updateVersion);
	}

	/**
	 * Returns the live list typed as List; callers needing a RealmList for setCoverPageTemplates
	 * must build or cast one.
	 */
	public List<InvitationPageTemplate> getCoverPageTemplates() {
		return realmGet$coverPageTemplates();
	}

	public void setCoverPageTemplates(
			RealmList<InvitationPageTemplate> coverPageTemplates) {
		realmSet$coverPageTemplates(coverPageTemplates);
	}

	public List<InvitationPageTemplate> getInfoPageTemplates() {
		return realmGet$infoPageTemplates();
	}

	public void setInfoPageTemplates(
			RealmList<InvitationPageTemplate> infoPageTemplates) {
		realmSet$infoPageTemplates(infoPageTemplates);
	}

	public List<InvitationPageTemplate> getBlessingPageTemplates() {
		return realmGet$blessingPageTemplates();
	}

	public void setBlessingPageTemplates(
			RealmList<InvitationPageTemplate> blessingPageTemplates) {
		realmSet$blessingPageTemplates(blessingPageTemplates);
	}

	/**
	 * Unlike the other three template getters, this one returns RealmList directly.
	 */
	public RealmList<InvitationPageTemplate> getJigsawPageTemplates() {
		return realmGet$jigsawPageTemplates();
	}

	public void setJigsawPageTemplates(
			RealmList<InvitationPageTemplate> jigsawPageTemplates) {
		realmSet$jigsawPageTemplates(jigsawPageTemplates);
	}

	public String getDefaultCoverImgUrl() {
		return realmGet$defaultCoverImgUrl();
	}

	public void setDefaultCoverImgUrl(String defaultCoverImgUrl) {
		realmSet$defaultCoverImgUrl(defaultCoverImgUrl);
	}

	public int getUsageCount() {
		return realmGet$usageCount();
	}

	public void setUsageCount(int usageCount) {
		realmSet$usageCount(usageCount);
	}

	/**
	 * The realmGet$ and realmSet$ methods use the raw RealmList type; the public accessors add the
	 * element type.
	 */
	@Override
	public RealmList realmGet$blessingPageTemplates() {
		return blessingPageTemplates;
	}

	@Override
	public RealmList realmGet$coverPageTemplates() {
		return coverPageTemplates;
	}

	@Override
	public String realmGet$defaultCoverImgUrl() {
		return defaultCoverImgUrl;
	}

	@Override
	public boolean realmGet$deleted() {
		return deleted;
	}

	@Override
	public String realmGet$exampleImgUrl4CoverPage() {
		return exampleImgUrl4CoverPage;
	}

	@Override
	public RealmList realmGet$exampleImgUrls() {
		return exampleImgUrls;
	}

	@Override
	public String realmGet$exampleInvitation() {
		return exampleInvitation;
	}

	@Override
	public RealmList realmGet$infoPageTemplates() {
		return infoPageTemplates;
	}

	@Override
	public boolean realmGet$isHot() {
		return isHot;
	}

	@Override
	public boolean realmGet$isNew() {
		return isNew;
	}

	@Override
	public RealmList realmGet$jigsawPageTemplates() {
		return jigsawPageTemplates;
	}

	@Override
	public String realmGet$nameCn() {
		return nameCn;
	}

	@Override
	public RealmList realmGet$specialFonts() {
		return specialFonts;
	}

	@Override
	public String realmGet$theme() {
		return theme;
	}

	@Override
	public int realmGet$updateVersion() {
		return updateVersion;
	}

	@Override
	public int realmGet$usageCount() {
		return usageCount;
	}

	@Override
	public void realmSet$blessingPageTemplates(RealmList blessingPageTemplates) {
		this.blessingPageTemplates = blessingPageTemplates;
	}

	@Override
	public void realmSet$coverPageTemplates(RealmList coverPageTemplates) {
		this.coverPageTemplates = coverPageTemplates;
	}

	@Override
	public void realmSet$defaultCoverImgUrl(String defaultCoverImgUrl) {
		this.defaultCoverImgUrl = defaultCoverImgUrl;
	}

	@Override
	public void realmSet$deleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public void realmSet$exampleImgUrl4CoverPage(String exampleImgUrl4CoverPage) {
		this.exampleImgUrl4CoverPage = exampleImgUrl4CoverPage;
	}

	@Override
	public void realmSet$exampleImgUrls(RealmList exampleImgUrls) {
		this.exampleImgUrls = exampleImgUrls;
	}

	@Override
	public void realmSet$exampleInvitation(String exampleInvitation) {
		this.exampleInvitation = exampleInvitation;
	}

	@Override
	public void realmSet$infoPageTemplates(RealmList infoPageTemplates) {
		this.infoPageTemplates = infoPageTemplates;
	}

	@Override
	public void realmSet$isHot(boolean isHot) {
		this.isHot = isHot;
	}

	@Override
	public void realmSet$isNew(boolean isNew) {
		this.isNew = isNew;
	}

	@Override
	public void realmSet$jigsawPageTemplates(RealmList jigsawPageTemplates) {
		this.jigsawPageTemplates = jigsawPageTemplates;
	}

	@Override
	public void realmSet$nameCn(String nameCn) {
		this.nameCn = nameCn;
	}

	@Override
	public void realmSet$specialFonts(RealmList specialFonts) {
		this.specialFonts = specialFonts;
	}

	@Override
	public void realmSet$theme(String theme) {
		this.theme = theme;
	}

	@Override
	public void realmSet$updateVersion(int updateVersion) {
		this.updateVersion = updateVersion;
	}

	@Override
	public void realmSet$usageCount(int usageCount) {
		this.usageCount = usageCount;
	}
}
