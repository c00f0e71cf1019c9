/*
 * Holds one invitation page template as a Realm object: an HTML fragment, a background image URL
 * and size, signature support and color, an example image URL, a jigsaw image count and a list of
 * InvitationPageBlock entries. Every public getter and setter delegates to a matching realmGet$ or
 * realmSet$ method, which reads or writes the backing field. Because access goes through those
 * methods, a subclass that overrides them supplies the values instead of the fields. clone yields
 * a copy that has its own block list, filled with clones of the source's blocks.
 */
package com.selnoto.android.model.invitation;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.v;

import java.util.Iterator;

/**
 * 请柬页模板
 */
public class InvitationPageTemplate extends RealmObject implements v,
		Cloneable{

	/**
	 * Kept as a plain String; nothing in this class parses or checks its format.
	 */
	private String signatureColor;
	private int backgroundImgWidth;// 背景图片的宽
	private int backgroundImgHeight;// 背景图片的高
	private String pageTemplate;// 模板页面的html片段
	private String backgroundImgUrl;// 背景图片的url
	private boolean signatureSupported;// 是否支持手写签名
	private String exampleImgUrl;
	/**
	 * Stored independently; nothing here compares it with the size of blocks.
	 */
	private int jigsawImageCount;// 拼图模板的图片数
	/**
	 * May be null until set, which makes clone fail with a NullPointerException.
	 */
	private RealmList<InvitationPageBlock> blocks;// 请柬页包含的块

	/**
	 * Each block is cloned into a new list that is set on the copy after super.clone(). A null
	 * block list throws here.
	 */
	@Override
	public InvitationPageTemplate clone() throws CloneNotSupportedException {
		// super.clone copies each field as it is, so at this point the copy still shares this
		// object's blocks list.
		InvitationPageTemplate template = (InvitationPageTemplate) super
				.clone();

		// The blocks are added in iteration order, so the copy keeps the source's block order; an
		// empty source gives an empty list.
		RealmList<InvitationPageBlock> clonedBlocks = new RealmList<InvitationPageBlock>();
		for (Iterator<InvitationPageBlock> iterator = template.getBlocks()
				.iterator(); iterator.hasNext();) {
			InvitationPageBlock block = iterator.next();
			// If a block's clone throws CloneNotSupportedException, the whole copy is abandoned
			// and the exception reaches the caller.
			clonedBlocks.add(block.clone());
		}
		// The list is set through setBlocks and so through realmSet$blocks, which lets an
		// overriding subclass receive the new list.
		template.setBlocks(clonedBlocks);

		return template;
	}

	/**
	 * realm$injectObjectContext is called only when the runtime instance is a RealmObjectProxy; a
	 * plain instance just keeps default field values.
	 */
	public InvitationPageTemplate() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	public String getSignatureColor() {
		return realmGet$signatureColor();
	}

	public void setSignatureColor(String signatureColor) {
		realmSet$signatureColor(signatureColor);
	}

	public int getBackgroundImgWidth() {
		return realmGet$backgroundImgWidth();
	}

	public void setBackgroundImgWidth(int backgroundImgWidth) {
		realmSet$backgroundImgWidth(backgroundImgWidth);
	}

	public int getBackgroundImgHeight() {
		return realmGet$backgroundImgHeight();
	}

	public void setBackgroundImgHeight(int backgroundImgHeight) {
		realmSet$backgroundImgHeight(backgroundImgHeight);
	}

	public String getPageTemplate() {
		return realmGet$pageTemplate();
	}

	public void setPageTemplate(String pageTemplate) {
		realmSet$pageTemplate(pageTemplate);
	}

	public String getBackgroundImgUrl() {
		return realmGet$backgroundImgUrl();
	}

	public void setBackgroundImgUrl(String backgroundImgUrl) {
		realmSet$backgroundImgUrl(backgroundImgUrl);
	}

	public boolean isSignatureSupported() {
		return realmGet$signatureSupported();
	}

	public void setSignatureSupported(boolean signatureSupported) {
		realmSet$signatureSupported(signatureSupported);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it are seen by this template.
	 */
	public RealmList<InvitationPageBlock> getBlocks() {
		return realmGet$blocks();
	}

	public void setBlocks(RealmList<InvitationPageBlock> blocks) {
		realmSet$blocks(blocks);
	}

	public String getExampleImgUrl() {
		return realmGet$exampleImgUrl();
	}

	public void setExampleImgUrl(String exampleImgUrl) {
		realmSet$exampleImgUrl(exampleImgUrl);
	}

	public int getJigsawImageCount() {
		return realmGet$jigsawImageCount();
	}

	public void setJigsawImageCount(int jigsawImageCount) {
		realmSet$jigsawImageCount(jigsawImageCount);
	}

	@Override
	public String realmGet$signatureColor() {
		return signatureColor;
	}

	@Override
	public void realmSet$signatureColor(String signatureColor) {
		this.signatureColor = signatureColor;
	}

	@Override
	public int realmGet$backgroundImgWidth() {
		return backgroundImgWidth;
	}

	@Override
	public void realmSet$backgroundImgWidth(int backgroundImgWidth) {
		this.backgroundImgWidth = backgroundImgWidth;
	}

	@Override
	public int realmGet$backgroundImgHeight() {
		return backgroundImgHeight;
	}

	@Override
	public void realmSet$backgroundImgHeight(int backgroundImgHeight) {
		this.backgroundImgHeight = backgroundImgHeight;
	}

	@Override
	public String realmGet$pageTemplate() {
		return pageTemplate;
	}

	@Override
	public void realmSet$pageTemplate(String pageTemplate) {
		this.pageTemplate = pageTemplate;
	}

	@Override
	public String realmGet$backgroundImgUrl() {
		return backgroundImgUrl;
	}

	@Override
	public void realmSet$backgroundImgUrl(String backgroundImgUrl) {
		this.backgroundImgUrl = backgroundImgUrl;
	}

	@Override
	public boolean realmGet$signatureSupported() {
		return signatureSupported;
	}

	@Override
	public void realmSet$signatureSupported(boolean signatureSupported) {
		this.signatureSupported = signatureSupported;
	}

	/**
	 * Declared with the raw RealmList type, so reads through here carry no element type; getBlocks
	 * restores it for callers.
	 */
	@Override
	public RealmList realmGet$blocks() {
		return blocks;
	}

	@Override
	public void realmSet$blocks(RealmList blocks) {
		this.blocks = blocks;
	}

	@Override
	public String realmGet$exampleImgUrl() {
		return exampleImgUrl;
	}

	@Override
	public void realmSet$exampleImgUrl(String exampleImgUrl) {
		this.exampleImgUrl = exampleImgUrl;
	}

	@Override
	public int realmGet$jigsawImageCount() {
		return jigsawImageCount;
	}

	@Override
	public void realmSet$jigsawImageCount(int jigsawImageCount) {
		this.jigsawImageCount = jigsawImageCount;
	}
}
