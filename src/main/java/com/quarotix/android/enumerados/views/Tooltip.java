/*
 * A small view that draws one rounded box in the dark blue color, sized by its constructor
 * arguments. It then clears its point, so later draws leave the view blank; date and position are
 * only held through accessors.
 */
package com.quarotix.android.enumerados.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.quarotix.android.enumerados.R;

class Tooltip extends View {

	Paint tPaint;
	Point tPoint;
	String date;
	int position;
	float widthTooltip = 0;
	float heightTooltip = 0;
	Canvas canvasTooltip;

	/**
	 * Leaves tPoint null, so onDraw draws nothing for a tooltip built this way.
	 */
	public Tooltip(Context context) {
		super(context);
		tPaint = new Paint();
	}


	/**
	 * A new Point is built from p's coordinates, and the two sizes become the box's width and
	 * height, measured from the view's origin.
	 */
	public Tooltip(Context context,  Point p, float widthCanvasBg,
			float heightCanvasBg) {
		super(context);
		tPoint = new Point(p.x, p.y);
		tPaint = new Paint();
		tPaint.setColor(getResources().getColor(R.color.blue_dark));
		tPaint.setAntiAlias(true);
		widthTooltip = widthCanvasBg;
		heightTooltip = heightCanvasBg;

	}

	@Override
	public void onDraw(Canvas canvas) {
		canvasTooltip = canvas;
		if (tPoint != null) {
			canvas.drawRoundRect(new RectF(0, 0, widthTooltip, heightTooltip), 2, 2, tPaint);
			tPoint = null;
		}

	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
