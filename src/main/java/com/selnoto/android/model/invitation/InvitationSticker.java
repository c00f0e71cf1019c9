/*
 * Stores one sticker record as a Realm object with an int primary key id, a type string, a file
 * name, a width, a height and a takenDown flag. Public accessors delegate to realmGet$ and
 * realmSet$ methods that read or write the fields, so a subclass overriding those methods supplies
 * the values. clone returns the field-by-field copy from super.clone. That shallow copy needs no
 * extra handling because every field is a primitive or an immutable String.
 */
package com.selnoto.android.model.invitation;

import io.realm.annotations.PrimaryKey;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.z;

public class InvitationSticker extends RealmObject implements z,
		Cloneable {
	/**
	 * Realm uses id as this type's primary key, so stored stickers are told apart by this value.
	 */
	@PrimaryKey
	private int id;
	private String type;
	private String fileName;
	private int width;
	private int height;
	/**
	 * Only a flag; nothing in this class filters or removes a sticker because of it.
	 */
	private boolean takenDown;

	/**
	 * The guarded call runs only when the instance also implements RealmObjectProxy.
	 */
	public InvitationSticker() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	public int getId() {
		return realmGet$id();
	}

	public void setId(int id) {
		realmSet$id(id);
	}

	public String getType() {
		return realmGet$type();
	}

	public void setType(String type) {
		realmSet$type(type);
	}

	public String getFileName() {
		return realmGet$fileName();
	}

	public void setFileName(String fileName) {
		realmSet$fileName(fileName);
	}

	public int getWidth() {
		return realmGet$width();
	}

	public void setWidth(int width) {
		realmSet$width(width);
	}

	public int getHeight() {
		return realmGet$height();
	}

	public void setHeight(int height) {
		realmSet$height(height);
	}

	public boolean isTakenDown() {
		return realmGet$takenDown();
	}

	public void setTakenDown(boolean takenDown) {
		realmSet$takenDown(takenDown);
	}

	/**
	 * This class implements Cloneable, so the CloneNotSupportedException in the signature is not
	 * raised by Object.clone for it.
	 */
	@Override
	public InvitationSticker clone() throws CloneNotSupportedException {
		return (InvitationSticker) super.clone();
	}

	@Override
	public String realmGet$fileName() {
		return this.fileName;
	}

	@Override
	public int realmGet$height() {
		return this.height;
	}

	@Override
	public int realmGet$id() {
		return this.id;
	}

	@Override
	public boolean realmGet$takenDown() {
		return this.takenDown;
	}

	@Override
	public String realmGet$type() {
		return this.type;
	}

	@Override
	public int realmGet$width() {
		return this.width;
	}

	@Override
	public void realmSet$fileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void realmSet$height(int height) {
		this.height = height;
	}

	@Override
	public void realmSet$id(int id) {
		this.id = id;
	}

	@Override
	public void realmSet$takenDown(boolean takenDown) {
		this.takenDown = takenDown;
	}

	@Override
	public void realmSet$type(String type) {
		this.type = type;
	}

	@Override
	public void realmSet$width(int width) {
		this.width = width;
	}
}
