/*
 * Draws a tab indicator in two passes of the same text and optional icon: a grey pass at opacity
 * 255 minus the overlay alpha, then a pass in mColor at the overlay alpha, so setIconAlpha fades
 * it from grey to colour. The constructor reads icon, colour, text and text size from the
 * ChangeColorText styleable, falling back to green and 14sp. onDraw puts the icon at the top with
 * the text under it, or centres the text vertically when there is no icon.
 */
package com.evvazo.alldo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A tab indicator: its text (and icon, when one is given) drawn grey, with a copy in its colour
 * laid over it at the alpha set by setIconAlpha, so the indicators cross-fade as the pages slide.
 */
public class ChangeColorText extends View {
	private static final int GREY = 0xff555555;
	private int mColor = 0xff45c01a;
	private Bitmap mIconBitmap;
	/**
	 * onDraw calls length() on it; the constructor replaces the "" default only with a non-null
	 * attribute value.
	 */
	public String mText = "";
	private float mAlpha;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mTextBound = new Rect();

	public ChangeColorText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 14sp default is turned into pixels here and kept only when the textSize attribute is
		// absent.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorText);
		Drawable icon = a.getDrawable(R.styleable.ChangeColorText_icon);
		// Only bitmap icons are kept; any other drawable leaves mIconBitmap null, so the view
		// draws text alone, centred.
		if (icon instanceof BitmapDrawable) {
			mIconBitmap = ((BitmapDrawable) icon).getBitmap();
		}
		mColor = a.getColor(R.styleable.ChangeColorText_color, mColor);
		if (a.getString(R.styleable.ChangeColorText_text) != null) {
			mText = a.getString(R.styleable.ChangeColorText_text);
		}
		textSize = a.getDimension(R.styleable.ChangeColorText_textSize, textSize);
		// All attributes are read before this line, since the TypedArray must not be used after
		// recycle.
		a.recycle();
		mTextPaint.setTextSize(textSize);
	}

	public void setIconAlpha(float alpha) {
		mAlpha = alpha;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// ceil makes any alpha above zero visible, e.g. 0.5 gives 128 for the coloured pass and
		// 127 for the grey one.
		int alpha = (int) Math.ceil(255 * mAlpha);
		mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
		// mTextBound.bottom is how far the text reaches below its baseline, so subtracting it
		// rests the text's lowest pixel on the bottom padding.
		float textY = getHeight() - getPaddingBottom() - mTextBound.bottom;
		if (mIconBitmap != null) {
			// The icon side is the smaller of the width and the height the text leaves, less 8 px,
			// never negative: a 100x80 view with 20 px of text gives min(100, 60) - 8 = 52.
			int side = Math.max(0, Math.min(getWidth(), getHeight() - mTextBound.height()) - 8);
			Rect dst = new Rect((getWidth() - side) / 2, getPaddingTop(), (getWidth() + side) / 2,
					getPaddingTop() + side);
			// The paint keeps the colour filter from the previous frame's coloured pass, so it is
			// cleared before the plain icon is drawn.
			mIconPaint.setColorFilter(null);
			mIconPaint.setAlpha(255 - alpha);
			canvas.drawBitmap(mIconBitmap, null, dst, mIconPaint);
			// SRC_IN keeps the icon's shape and transparency but fills it wholly with mColor.
			mIconPaint.setColorFilter(new PorterDuffColorFilter(mColor,
					PorterDuff.Mode.SRC_IN));
			mIconPaint.setAlpha(alpha);
			canvas.drawBitmap(mIconBitmap, null, dst, mIconPaint);
		} else {
			textY = (getHeight() + mTextBound.height()) / 2f - mTextBound.bottom;
		}
		float textX = (getWidth() - mTextPaint.measureText(mText)) / 2;
		// setColor also sets the alpha, so setAlpha has to come after it in both passes.
		mTextPaint.setColor(GREY);
		mTextPaint.setAlpha(255 - alpha);
		canvas.drawText(mText, textX, textY, mTextPaint);
		mTextPaint.setColor(mColor);
		mTextPaint.setAlpha(alpha);
		canvas.drawText(mText, textX, textY, mTextPaint);
	}
}
