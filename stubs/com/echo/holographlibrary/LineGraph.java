/*
 * Stand-in for the holographlibrary chart library, which no registry here serves: a view that
 * draws its lines' points across its width, scaled to the Y range, and fills under the line that
 * setLineToFill names. Written from RideActivity's calls only.
 */
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LineGraph extends View {
	private final ArrayList<Line> lines = new ArrayList<Line>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float minY, maxY = 1;
	private int lineToFill = -1;

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(3);
	}

	/** A line already shown is kept once; adding it again redraws its new points. */
	public void addLine(Line line) {
		if (!lines.contains(line))
			lines.add(line);
		invalidate();
	}

	public void setRangeY(float min, float max) {
		minY = min;
		maxY = max;
		invalidate();
	}

	public void setLineToFill(int index) {
		lineToFill = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
		for (Line line : lines)
			for (LinePoint p : line.points) {
				minX = Math.min(minX, p.x);
				maxX = Math.max(maxX, p.x);
			}
		float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
		int w = getWidth(), h = getHeight();
		for (int l = 0; l < lines.size(); l++) {
			Line line = lines.get(l);
			if (line.points.isEmpty())
				continue;
			Path path = new Path();
			for (int i = 0; i < line.points.size(); i++) {
				LinePoint p = line.points.get(i);
				float x = (p.x - minX) / spanX * w, y = h - (p.y - minY) / spanY * h;
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
			paint.setColor(line.color);
			if (l == lineToFill) {
				Path fill = new Path(path);
				fill.lineTo((line.points.get(line.points.size() - 1).x - minX) / spanX * w, h);
				fill.lineTo((line.points.get(0).x - minX) / spanX * w, h);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(80);
				canvas.drawPath(fill, paint);
				paint.setAlpha(255);
			}
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
		}
	}
}
