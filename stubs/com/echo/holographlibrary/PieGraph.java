/*
 * Stand-in for the holographlibrary chart library, which no registry here serves: a view that
 * draws each slice as its share of the circle, in its colour. Written from RideActivity's calls
 * only.
 */
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class PieGraph extends View {
	private final ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSlice(PieSlice slice) {
		slices.add(slice);
		invalidate();
	}

	public void removeSlices() {
		slices.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = 0, start = -90;
		for (PieSlice slice : slices)
			total += slice.value;
		if (total <= 0)
			return;
		float size = Math.min(getWidth(), getHeight());
		RectF oval = new RectF(0, 0, size, size);
		for (PieSlice slice : slices) {
			float sweep = slice.value / total * 360;
			paint.setColor(slice.color);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
