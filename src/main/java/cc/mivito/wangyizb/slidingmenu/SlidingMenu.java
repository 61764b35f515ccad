/*
 * Horizontal scroll view holding one wrapper with two children, the menu and the content, each
 * sized to the view's width. The scroll position encodes the drawer: scrollX 0 shows the menu, and
 * scrollX of one width shows the content. When the finger lifts, it snaps to whichever side is
 * nearer and updates isOpen.
 */
package cc.mivito.wangyizb.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 左边抽屉：菜单和内容并排，各占一屏宽；向右滑打开，松手时过半打开，否则关闭
 */
public class SlidingMenu extends HorizontalScrollView {

	private int mMenuWidth;
	private boolean isOpen;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are resized before super.onMeasure so the measurement uses the new widths.
		mMenuWidth = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
		wrapper.getChildAt(1).getLayoutParams().width = mMenuWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && !isOpen) {
			// After a layout change, shows the content unless the menu is open.
			scrollTo(mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Example: with a width of 1080, lifting at scrollX 400 (below 540) opens the menu,
			// and lifting at 700 closes it.
			if (getScrollX() < mMenuWidth / 2) {
				smoothScrollTo(0, 0);
				isOpen = true;
			} else {
				closeMenu();
			}
			// Consumes the lift, so the scroll view's own handling of it does not run.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void closeMenu() {
		smoothScrollTo(mMenuWidth, 0);
		isOpen = false;
	}

	public boolean isOpen() {
		return isOpen;
	}
}
