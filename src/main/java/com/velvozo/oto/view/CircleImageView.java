/*
 * Draws its image as a centre-cropped circle, using the shader paint from
 * RoundImageView.shaderPaint. It then strokes an optional border ring, read from the border_width
 * and border_color attributes (default width 0, colour black).
 */
package com.velvozo.oto.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daldevel.R;

/**
 * 圆形头像，可带border_width宽、border_color色的描边。
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = RoundImageView.shaderPaint(getDrawable(), getWidth(), getHeight());
		if (paint == null) {
			// With no drawable, or before the view has a size, nothing is drawn, not even the
			// ImageView default.
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(cx, cy, r, paint);
		if (mBorderWidth > 0) {
			// The stroke is centred on its path, so shrinking the radius by half the width keeps
			// the ring inside the image: r 50 with width 4 draws at 48, covering 46 to 50.
			canvas.drawCircle(cx, cy, r - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
