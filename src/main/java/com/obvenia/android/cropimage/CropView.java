/*
 * Draws a bitmap scaled to fit and centred in the view, darkens everything outside a crop
 * rectangle, outlines the rectangle, and lets touch drags edit it. setImage sets the bitmap and
 * the starting rectangle. updateBounds derives the drawn bounds and the scale, and runs again from
 * onSizeChanged. onDraw and onTouchEvent both convert between view and bitmap coordinates through
 * those bounds and that scale. A drag begins at ACTION_DOWN, where findMode picks the edges or
 * MOVE and the rectangle is snapshotted. Each ACTION_MOVE then rebuilds the rectangle from that
 * snapshot through move, resizeFree or resizeFixed, and getCropRect hands the result out as whole
 * pixels.
 */
package com.obvenia.android.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop rectangle on top. The rectangle is kept in
 * bitmap coordinates, stays inside the bitmap and keeps its aspect ratio when one is set. Dragging
 * near an edge or corner resizes it, dragging inside moves it.
 */
public class CropView extends View {
	/**
	 * Bit flags that can be combined, so a corner grab is one horizontal plus one vertical edge,
	 * e.g. EDGE_LEFT | EDGE_TOP = 3; MOVE is never combined with an edge.
	 */
	private static final int EDGE_LEFT = 1;
	private static final int EDGE_TOP = 2;
	private static final int EDGE_RIGHT = 4;
	private static final int EDGE_BOTTOM = 8;
	private static final int MOVE = 16;

	private Bitmap mBitmap;
	/**
	 * Width divided by height, or 0 for a free aspect.
	 */
	private float mRatio;
	private final RectF mCrop = new RectF();

	/**
	 * Where the bitmap is drawn in the view, and the bitmap-to-view scale.
	 */
	private final RectF mImageBounds = new RectF();
	private float mScale;

	/**
	 * Touch tolerance and minimum crop size, in view pixels.
	 */
	private final float mTouchSize;

	/**
	 * The flags chosen at ACTION_DOWN for the current drag; 0 means the drag edits nothing.
	 */
	private int mMode;
	private float mDownX;
	private float mDownY;
	/**
	 * The crop at ACTION_DOWN; every ACTION_MOVE starts again from it plus the total finger delta,
	 * so clamping in one step never builds up across steps.
	 */
	private final RectF mDownCrop = new RectF();

	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mShadePaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropView(Context context) {
		this(context, null);
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTouchSize = 24 * density;

		mShadePaint.setColor(0x88000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * density);
	}

	/**
	 * Sets the bitmap and starts with the whole bitmap, or the largest centred rectangle of the
	 * aspect ratio when both aspectX and aspectY are above 0.
	 */
	public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
		mBitmap = bitmap;
		// For example, aspectX 4 and aspectY 3 give 1.333; a zero or negative value on either side
		// gives a free aspect.
		mRatio = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0;

		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		if (mRatio == 0) {
			mCrop.set(0, 0, width, height);
		} else {
			float cropWidth = width;
			// Tries the full width first and falls back to the full height. Example: for a
			// 1000x600 bitmap at 4:3, 1000 / 1.333 = 750 > 600, so the crop is 800x600 at left
			// 100, top 0.
			float cropHeight = width / mRatio;
			if (cropHeight > height) {
				cropHeight = height;
				cropWidth = height * mRatio;
			}
			float left = (width - cropWidth) / 2;
			float top = (height - cropHeight) / 2;
			mCrop.set(left, top, left + cropWidth, top + cropHeight);
		}

		// Before layout the view is 0x0, so mScale comes out 0 and drawing and touch stay off
		// until onSizeChanged runs updateBounds again.
		updateBounds();
		invalidate();
	}

	/**
	 * The crop rectangle in bitmap coordinates, at least 1x1 and inside the bitmap.
	 */
	public Rect getCropRect() {
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		Rect rect = new Rect();
		// Rounds to whole pixels; the clamps then keep left and top inside the bitmap and right
		// and bottom at least one pixel past them, so Bitmap.createBitmap always gets a width and
		// height of at least 1.
		mCrop.round(rect);
		rect.left = clamp(rect.left, 0, width - 1);
		rect.top = clamp(rect.top, 0, height - 1);
		rect.right = clamp(rect.right, rect.left + 1, width);
		rect.bottom = clamp(rect.bottom, rect.top + 1, height);
		return rect;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBounds();
	}

	private void updateBounds() {
		if (mBitmap == null) {
			return;
		}
		float width = mBitmap.getWidth();
		float height = mBitmap.getHeight();
		// Fits the whole bitmap with one scale. Example: a 1080x1500 view and a 2000x1000 bitmap
		// give min(0.54, 1.5) = 0.54, so the image is drawn 1080x540, starting 480 pixels from the
		// top.
		mScale = Math.min(getWidth() / width, getHeight() / height);
		float left = (getWidth() - width * mScale) / 2;
		float top = (getHeight() - height * mScale) / 2;
		mImageBounds.set(left, top, left + width * mScale, top + height * mScale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null || mScale <= 0) {
			return;
		}

		RectF image = mImageBounds;
		float left = image.left + mCrop.left * mScale;
		float top = image.top + mCrop.top * mScale;
		float right = image.left + mCrop.right * mScale;
		float bottom = image.top + mCrop.bottom * mScale;

		// A null source rectangle draws the whole bitmap, stretched into the image bounds.
		canvas.drawBitmap(mBitmap, null, image, mBitmapPaint);

		// Shade the parts of the image outside the crop.
		canvas.drawRect(image.left, image.top, image.right, top, mShadePaint);
		canvas.drawRect(image.left, bottom, image.right, image.bottom, mShadePaint);
		// The side strips span only from the crop's top to its bottom, so they never overlap the
		// top and bottom strips and no area is darkened twice.
		canvas.drawRect(image.left, top, left, bottom, mShadePaint);
		canvas.drawRect(right, top, image.right, bottom, mShadePaint);

		canvas.drawRect(left, top, right, bottom, mBorderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null || mScale <= 0) {
			return false;
		}

		// Work in bitmap coordinates.
		float x = (event.getX() - mImageBounds.left) / mScale;
		float y = (event.getY() - mImageBounds.top) / mScale;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMode = findMode(x, y);
			mDownX = x;
			mDownY = y;
			mDownCrop.set(mCrop);
			// A touch that is neither near an edge nor inside the crop returns false, so the view
			// receives no further events of that gesture.
			return mMode != 0;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MOVE) {
				// Both deltas are measured from the down point, not from the previous event.
				move(x - mDownX, y - mDownY);
			} else if (mMode != 0) {
				if (mRatio == 0) {
					resizeFree(x - mDownX, y - mDownY);
				} else {
					resizeFixed(x - mDownX, y - mDownY);
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = 0;
			return true;
		}
		return true;
	}

	/**
	 * The edges within reach of the point, else MOVE if inside the crop, else 0.
	 */
	private int findMode(float x, float y) {
		// Converts the view-pixel tolerance to bitmap pixels. For example, at density 2 it is 48
		// view pixels, which is 96 bitmap pixels when mScale is 0.5.
		float tolerance = mTouchSize / mScale;
		int mode = 0;

		// An edge counts only within the crop's vertical span widened by the tolerance. Only the
		// nearer of left and right is taken, and a tie goes to the right.
		if (y >= mCrop.top - tolerance && y <= mCrop.bottom + tolerance) {
			float toLeft = Math.abs(x - mCrop.left);
			float toRight = Math.abs(x - mCrop.right);
			if (Math.min(toLeft, toRight) <= tolerance) {
				mode |= toLeft < toRight ? EDGE_LEFT : EDGE_RIGHT;
			}
		}
		if (x >= mCrop.left - tolerance && x <= mCrop.right + tolerance) {
			float toTop = Math.abs(y - mCrop.top);
			float toBottom = Math.abs(y - mCrop.bottom);
			if (Math.min(toTop, toBottom) <= tolerance) {
				mode |= toTop < toBottom ? EDGE_TOP : EDGE_BOTTOM;
			}
		}
		// Edge grabs win over MOVE, so a touch inside the crop but close to an edge resizes rather
		// than moves it.
		if (mode == 0 && mCrop.contains(x, y)) {
			mode = MOVE;
		}
		return mode;
	}

	private void move(float dx, float dy) {
		float width = mDownCrop.width();
		float height = mDownCrop.height();
		// The size stays as at the down event, and the position is clamped so that the whole
		// rectangle stays inside the bitmap.
		float left = clamp(mDownCrop.left + dx, 0, mBitmap.getWidth() - width);
		float top = clamp(mDownCrop.top + dy, 0, mBitmap.getHeight() - height);
		mCrop.set(left, top, left + width, top + height);
	}

	private void resizeFree(float dx, float dy) {
		float width = mBitmap.getWidth();
		float height = mBitmap.getHeight();
		// The minimum is capped at the bitmap's own size, so a bitmap smaller than the touch size
		// can still be cropped.
		float minWidth = Math.min(mTouchSize / mScale, width);
		float minHeight = Math.min(mTouchSize / mScale, height);

		RectF crop = new RectF(mDownCrop);
		if ((mMode & EDGE_LEFT) != 0) {
			// Each dragged edge stops at the bitmap border and at least minWidth or minHeight from
			// the opposite edge, which stays where it was at the down event.
			crop.left = clamp(crop.left + dx, 0, crop.right - minWidth);
		}
		if ((mMode & EDGE_RIGHT) != 0) {
			crop.right = clamp(crop.right + dx, crop.left + minWidth, width);
		}
		if ((mMode & EDGE_TOP) != 0) {
			crop.top = clamp(crop.top + dy, 0, crop.bottom - minHeight);
		}
		if ((mMode & EDGE_BOTTOM) != 0) {
			crop.bottom = clamp(crop.bottom + dy, crop.top + minHeight, height);
		}
		mCrop.set(crop);
	}

	/**
	 * Resizes keeping the ratio. The opposite edge stays put; an axis with no grabbed edge stays
	 * centred.
	 */
	private void resizeFixed(float dx, float dy) {
		float width = mBitmap.getWidth();
		float height = mBitmap.getHeight();
		RectF down = mDownCrop;

		boolean horizontal = (mMode & (EDGE_LEFT | EDGE_RIGHT)) != 0;
		boolean vertical = (mMode & (EDGE_TOP | EDGE_BOTTOM)) != 0;

		float newWidth = down.width();
		// Dragging the left or top edge outward means a negative delta, so the delta is
		// subtracted.
		if ((mMode & EDGE_LEFT) != 0) {
			newWidth -= dx;
		} else if ((mMode & EDGE_RIGHT) != 0) {
			newWidth += dx;
		}
		float newHeight = down.height();
		if ((mMode & EDGE_TOP) != 0) {
			newHeight -= dy;
		} else if ((mMode & EDGE_BOTTOM) != 0) {
			newHeight += dy;
		}

		float cropWidth;
		if (horizontal && vertical) {
			// On a corner, the larger of the two proposed widths wins, so the axis dragged further
			// drives the size.
			cropWidth = Math.max(newWidth, newHeight * mRatio);
		} else if (horizontal) {
			cropWidth = newWidth;
		} else {
			cropWidth = newHeight * mRatio;
		}

		// Room left from the fixed edge, or on both sides of the centre.
		float maxWidth;
		if ((mMode & EDGE_LEFT) != 0) {
			maxWidth = down.right;
		} else if ((mMode & EDGE_RIGHT) != 0) {
			maxWidth = width - down.left;
		} else {
			// With no grabbed horizontal edge the crop grows around its centre, so it can reach
			// only twice the smaller gap to the bitmap's sides.
			maxWidth = 2 * Math.min(down.centerX(), width - down.centerX());
		}
		float maxHeight;
		if ((mMode & EDGE_TOP) != 0) {
			maxHeight = down.bottom;
		} else if ((mMode & EDGE_BOTTOM) != 0) {
			maxHeight = height - down.top;
		} else {
			maxHeight = 2 * Math.min(down.centerY(), height - down.centerY());
		}
		// Also caps the width so that the matching height fits. Example: 1000x600 bitmap, 4:3 crop
		// (100,0,900,600), right edge dragged +200; newWidth 1000, maxWidth min(900, 600 * 1.333 =
		// 800) = 800, and the crop stays 800x600 at left 100, top 0.
		maxWidth = Math.min(maxWidth, maxHeight * mRatio);

		float minSize = mTouchSize / mScale;
		// Uses the larger of minSize and minSize * ratio so neither side falls below minSize, but
		// never more than maxWidth, so the clamp range stays valid.
		float minWidth = Math.min(Math.max(minSize, minSize * mRatio), maxWidth);

		cropWidth = clamp(cropWidth, minWidth, maxWidth);
		float cropHeight = cropWidth / mRatio;

		float left;
		if ((mMode & EDGE_LEFT) != 0) {
			left = down.right - cropWidth;
		} else if ((mMode & EDGE_RIGHT) != 0) {
			left = down.left;
		} else {
			left = down.centerX() - cropWidth / 2;
		}
		float top;
		if ((mMode & EDGE_TOP) != 0) {
			top = down.bottom - cropHeight;
		} else if ((mMode & EDGE_BOTTOM) != 0) {
			top = down.top;
		} else {
			top = down.centerY() - cropHeight / 2;
		}
		mCrop.set(left, top, left + cropWidth, top + cropHeight);
	}

	/**
	 * When min exceeds max, min wins: clamp(5, 10, 3) returns 10.
	 */
	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
