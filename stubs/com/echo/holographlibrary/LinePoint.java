/*
 * Stand-in for the holographlibrary chart library, which no registry here serves: one point of a
 * Line, written from RideActivity's calls only.
 */
package com.echo.holographlibrary;

public class LinePoint {
	float x, y;

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
