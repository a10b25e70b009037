package com.example.slidingmenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a left, a center and a right pane. Opening a side slides the center pane away to uncover
 * that side's pane beneath it; only the sides allowed by setCanSliding open.
 */
public class SlidingMenu extends FrameLayout {
	private static final float MENU_SHARE = 0.7f;

	private View mLeftView;
	private View mRightView;
	private View mCenterView;
	private boolean mCanSlideLeft;
	private boolean mCanSlideRight;
	/**
	 * The pane uncovered now, or null while the menu is shut.
	 */
	private View mOpenView;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftView(View view) {
		mLeftView = addSide(view, Gravity.LEFT);
	}

	public void setRightView(View view) {
		mRightView = addSide(view, Gravity.RIGHT);
	}

	public void setCenterView(View view) {
		mCenterView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCanSliding(boolean left, boolean right) {
		mCanSlideLeft = left;
		mCanSlideRight = right;
	}

	public boolean isOpen() {
		return mOpenView != null;
	}

	/**
	 * Opens the left pane, or shuts the menu when it is open.
	 */
	public void showLeftView() {
		toggle(mLeftView, mCanSlideLeft, 1);
	}

	/**
	 * Opens the right pane, or shuts the menu when it is open.
	 */
	public void showRightView() {
		toggle(mRightView, mCanSlideRight, -1);
	}

	private View addSide(View view, int gravity) {
		LayoutParams params = new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT, gravity);
		addView(view, 0, params);
		view.setVisibility(View.INVISIBLE);
		return view;
	}

	private void toggle(View side, boolean canSlide, int direction) {
		if (mOpenView != null) {
			mCenterView.setTranslationX(0);
			mOpenView.setVisibility(View.INVISIBLE);
			mOpenView = null;
		} else if (canSlide && side != null) {
			side.setVisibility(View.VISIBLE);
			mCenterView.setTranslationX(direction * menuWidth());
			mOpenView = side;
		}
	}

	private int menuWidth() {
		return (int) (getResources().getDisplayMetrics().widthPixels * MENU_SHARE);
	}
}
