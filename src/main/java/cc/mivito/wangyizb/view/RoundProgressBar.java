/*
 * Draws a gray anti-aliased circle outline inside the view and asks for a redraw whenever a setter
 * changes the stroke width or the text size.
 */
package cc.mivito.wangyizb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float roundWidth = 5;
	private float textSize = 24;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
		invalidate();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centre = getWidth() / 2;
		paint.setStrokeWidth(roundWidth);
		// The radius is half the width minus half the stroke, so the stroke's outer edge touches
		// the view's edge: width 100 and stroke 5 give centre 50 and radius 47.5.
		canvas.drawCircle(centre, centre, centre - roundWidth / 2, paint);
	}
}
