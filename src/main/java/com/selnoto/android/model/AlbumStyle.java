/*
 * Holds a name and an array of image strings; two instances are equal whenever their names match,
 * whatever their images are.
 */
package com.selnoto.android.model;

public class AlbumStyle extends SelectFineFixEffect {

	public String name;
	public String[] images;

	public AlbumStyle(String name, String[] images) {
		this.name = name;
		this.images = images;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AlbumStyle) {
			return name.equals(((AlbumStyle) o).name);
		} else {
			return super.equals(o);
		}
	}
}
