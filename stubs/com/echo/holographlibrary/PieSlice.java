/*
 * Stand-in for the holographlibrary chart library, which no registry here serves: one slice of a
 * PieGraph, its value and colour. Written from RideActivity's calls only.
 */
package com.echo.holographlibrary;

public class PieSlice {
	int color;
	float value;

	public void setColor(int color) {
		this.color = color;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
