/*
 * Holds content, a price and an icon kept as a string, converted to and from the Icon enum by
 * constant name.
 */
package com.selnoto.android.model;

public class Event {

	public String content;
	public String icon;
	public int price;

	public enum Icon {
		hui, mian
	}

	public Icon getIcon() {
		return Icon.valueOf(icon);
	}

	public void setIcon(Icon icon) {
		this.icon = icon.name();
	}
}
