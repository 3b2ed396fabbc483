package com.zenvolio.service.util.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvolio.service.R;
import com.zenvolio.service.StyleableIds;

/**
 * Draws one circle per page of a ViewPager and fills the circle of the current page (moving
 * along while the pages scroll, unless snap is set). Attributes: centered, fillColor, pageColor,
 * radius, snap, strokeColor, strokeWidth, android:orientation.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private float radius;

	private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager viewPager;

	private int currentPage;

	private int snapPage;

	private float pageOffset;

	private int orientation;

	private boolean centered;

	private boolean snap;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CirclePageIndicator);
		centered = a.getBoolean(StyleableIds.CirclePageIndicator_centered,
				res.getBoolean(R.bool.default_circle_indicator_centered));
		orientation = a.getInt(StyleableIds.CirclePageIndicator_android_orientation,
				res.getInteger(R.integer.default_circle_indicator_orientation));
		paintPageFill.setStyle(Paint.Style.FILL);
		paintPageFill.setColor(a.getColor(StyleableIds.CirclePageIndicator_pageColor,
				res.getColor(R.color.default_circle_indicator_page_color)));
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setColor(a.getColor(StyleableIds.CirclePageIndicator_strokeColor,
				res.getColor(R.color.default_circle_indicator_stroke_color)));
		paintStroke.setStrokeWidth(a.getDimension(StyleableIds.CirclePageIndicator_strokeWidth,
				res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(a.getColor(StyleableIds.CirclePageIndicator_fillColor,
				res.getColor(R.color.default_circle_indicator_fill_color)));
		radius = a.getDimension(StyleableIds.CirclePageIndicator_radius,
				res.getDimension(R.dimen.default_circle_indicator_radius));
		snap = a.getBoolean(StyleableIds.CirclePageIndicator_snap, res.getBoolean(R.bool.default_circle_indicator_snap));
		a.recycle();
	}

	/**
	 * Follows the pages of the given pager.
	 */
	public void setViewPager(ViewPager pager) {
		if (viewPager == pager) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		snapPage = currentPage;
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		if (viewPager == null) {
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		int longSize, longPaddingBefore, longPaddingAfter, shortPaddingBefore;
		if (orientation == LinearLayout.HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}
		float threeRadius = radius * 3;
		float shortOffset = shortPaddingBefore + radius;
		float longOffset = longPaddingBefore + radius;
		if (centered) {
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
		}
		float pageFillRadius = radius;
		if (paintStroke.getStrokeWidth() > 0) {
			pageFillRadius -= paintStroke.getStrokeWidth() / 2.0f;
		}
		for (int i = 0; i < count; i++) {
			float drawLong = longOffset + (i * threeRadius);
			float x = orientation == LinearLayout.HORIZONTAL ? drawLong : shortOffset;
			float y = orientation == LinearLayout.HORIZONTAL ? shortOffset : drawLong;
			if (paintPageFill.getAlpha() > 0) {
				canvas.drawCircle(x, y, pageFillRadius, paintPageFill);
			}
			if (pageFillRadius != radius) {
				canvas.drawCircle(x, y, radius, paintStroke);
			}
		}
		float cx = (snap ? snapPage : currentPage) * threeRadius;
		if (!snap) {
			cx += pageOffset * threeRadius;
		}
		float x = orientation == LinearLayout.HORIZONTAL ? longOffset + cx : shortOffset;
		float y = orientation == LinearLayout.HORIZONTAL ? shortOffset : longOffset + cx;
		canvas.drawCircle(x, y, radius, paintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		int longSize = (int) (count * 2 * radius + (count - 1) * radius + 1);
		int shortSize = (int) (2 * radius + 1);
		if (orientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(
					resolveSize(longSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
					resolveSize(shortSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		} else {
			setMeasuredDimension(
					resolveSize(shortSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
					resolveSize(longSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		if (snap || viewPager.getCurrentItem() == position) {
			currentPage = position;
			snapPage = position;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
