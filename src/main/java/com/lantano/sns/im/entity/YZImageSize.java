/*
 * Holds an image's width and height in pixels, fixed when constructed.
 */
package com.lantano.sns.im.entity;

/**
 * The pixel size of an image.
 */
public class YZImageSize {

	private final int width;
	private final int height;

	public YZImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
