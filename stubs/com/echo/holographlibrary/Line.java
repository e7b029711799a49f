/*
 * Stand-in for the holographlibrary chart library, which no registry here serves: a line of
 * points in one colour, drawn by LineGraph. Written from RideActivity's calls only.
 */
package com.echo.holographlibrary;

import java.util.ArrayList;

public class Line {
	final ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	int color;

	public void addPoint(LinePoint point) {
		points.add(point);
	}

	public void setColor(int color) {
		this.color = color;
	}
}
