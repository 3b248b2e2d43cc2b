/*
 * Draws its image centre-cropped into either a circle or a rounded rectangle, chosen by the type
 * attribute, with the corner radius taken from borderRadius. The static shaderPaint turns any
 * drawable into a bitmap shader scaled to fill the view, and CircleImageView reuses it.
 */
package com.velvozo.oto.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daldevel.R;

/**
 * 圆角或圆形图片：type为circle时画圆，round时画半径为borderRadius的圆角矩形。
 */
public class RoundImageView extends ImageView {

	private static final int TYPE_CIRCLE = 0;
	private static final int TYPE_ROUND = 1;

	private int mType;
	private int mRadius;
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// The default radius is 10 dp in pixels, for example 20 px at density 2.0.
		mRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius,
				(int) (10 * getResources().getDisplayMetrics().density));
		// Any type value other than TYPE_CIRCLE falls to the rounded-rectangle branch in onDraw;
		// the default is round.
		mType = a.getInt(R.styleable.RoundImageView_type, TYPE_ROUND);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = shaderPaint(getDrawable(), getWidth(), getHeight());
		if (paint == null) {
			// Without a drawable or a laid-out size, the plain ImageView drawing is used.
			super.onDraw(canvas);
		} else if (mType == TYPE_CIRCLE) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		} else {
			mRect.set(0, 0, getWidth(), getHeight());
			canvas.drawRoundRect(mRect, mRadius, mRadius, paint);
		}
	}

	/** 图片按centerCrop铺满w*h的画笔，没有图片时返回null（CircleImageView也用它） */
	static Paint shaderPaint(Drawable d, int w, int h) {
		if (d == null || w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bmp;
		if (d instanceof BitmapDrawable) {
			bmp = ((BitmapDrawable) d).getBitmap();
		} else {
			int bw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
			int bh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
			// A drawable that is not a BitmapDrawable is rasterised at its intrinsic size, or at
			// the view size when it has none. Its own bounds are put back afterwards so other
			// users of that drawable are not disturbed.
			bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			Rect old = d.copyBounds();
			d.setBounds(0, 0, bw, bh);
			d.draw(new Canvas(bmp));
			d.setBounds(old);
		}
		if (bmp == null) {
			return null;
		}
		// centerCrop: the larger ratio makes the bitmap cover both dimensions, and the translation
		// centres it. A 200x100 bitmap in a 100x100 view gets scale 1 and an x shift of -50,
		// showing the middle 100 px. CLAMP repeats the edge pixels if anything is left uncovered.
		float scale = Math.max((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate((w - bmp.getWidth() * scale) / 2f, (h - bmp.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		return paint;
	}
}
