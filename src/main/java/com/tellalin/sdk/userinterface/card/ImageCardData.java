/*
 * Plain mutable holder for an image card's bitmap, caption text, size and position, with no checks
 * or derived values; each package-private field is read and written through its own accessor pair.
 */
package com.tellalin.sdk.userinterface.card;

import android.graphics.Bitmap;

public class ImageCardData {

	Bitmap image;
	String text;
	double height;
	double positionX;
	double positionY;

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setText(String text) {
		this.text = text;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setPositionX(double positionX) {
		this.positionX = positionX;
	}

	public String getText() {
		return text;
	}

	public void setPositionY(double positionY) {
		this.positionY = positionY;
	}

	public double getPositionX() {
		return positionX;
	}

	public double getPositionY() {
		return positionY;
	}

	/**
	 * Declared after the accessors but used by getWidth and setWidth like the other dimensions.
	 */
	double width;

}
