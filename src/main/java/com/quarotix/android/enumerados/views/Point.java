package com.quarotix.android.enumerados.views;

/**
 * A point on a view, in pixels. Unlike android.graphics.Point its coordinates are floats.
 */
public class Point {
	public float x;
	public float y;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
