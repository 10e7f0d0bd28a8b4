/*
 * Places children left to right in rows. A new row starts when a child would pass the measured
 * width, after a child whose breakLine is set, or at a child whose id is 77777777. onMeasure
 * measures each visible child and stores its offsets in that child's FlowLayout.LayoutParams.
 * onLayout only reads those offsets back, so it depends on a prior measure pass. Each row is as
 * tall as its tallest child, and rows are separated by verticalSpacing.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selvorix.base.common.pBasics;

import java.util.Locale;

public class FlowLayout extends ViewGroup {
	public static final String TAG = "FlowLayout";

	/**
	 * These are pixel gaps. horizontalSpacing follows each child on a row unless the child
	 * overrides it, and verticalSpacing separates rows.
	 */
	public int horizontalSpacing = pBasics.DPtoPixels(8);
	public int verticalSpacing	 = pBasics.DPtoPixels(10);

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, int verticalSpacing) {
		super(context);
		this.verticalSpacing = verticalSpacing;
	}

	/**
	 * @see android.view.ViewGroup#checkLayoutParams(android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this class's own params pass the check; any other params are converted through
		// generateLayoutParams(ViewGroup.LayoutParams).
		return p instanceof LayoutParams;
	}

	/**
	 * Places each non-GONE child at the positionX and positionY stored by the last onMeasure, at
	 * its measured size. The l, t, r and b arguments are not read.
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		View child;

		for (int i = 0; i < count; i++) {
			child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {

				LayoutParams lp = (LayoutParams) child.getLayoutParams();

				int childLeft 	= lp.getPositionX(lp);
				int childTop 	= lp.getPositionY(lp);

				child.layout(childLeft, childTop,
						childLeft + child.getMeasuredWidth(),
						childTop  + child.getMeasuredHeight());

			}
		}
	}

	/**
	 * Walks the visible children with a cursor (left, top). Each child is measured against the
	 * space left, moved to a new row if needed and given its offsets. The cursor then moves right
	 * by the child's width plus spacing.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The children determine the dimensions. We can't be smaller than our
		// children.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = 0;

		// Size of this container and any children.
		int width = 0;
		int height = 0;

		// Maximum width and height found so far. We need these to calculate the
		// size of this container.
		int maxWidth = 0;
		int maxHeight = 0;

		int paddingLeft 	= getPaddingLeft();
		int paddingRight 	= getPaddingRight();
		int paddingTop  	= getPaddingTop();
		int paddingBottom 	= getPaddingBottom();

		View child;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int left = paddingLeft;

		int top = paddingTop;

		// Only the right padding is removed here because left starts at paddingLeft, so the width
		// still free on the current row is groupWidthSize - left.
		int groupWidthSize = MeasureSpec.getSize(widthMeasureSpec) - paddingRight;
		int groupHeightSize = MeasureSpec.getSize(heightMeasureSpec) -
				paddingTop - paddingBottom;

		int count = getChildCount();

		int childWidthMeasureSpec;
		int childHeightMeasureSpec;
		// Carries the previous child's breakLine, so a set flag moves the following child onto a
		// new row, not the child that owns the flag.
		boolean breakLineBefore = false;

		for (int i = 0; i < count; i++) {
			child = getChildAt(i);

			if (child.getVisibility() != View.GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();

				// A child with this id is a zero-sized line break marker.
                if (child.getId() == 77777777) {
                    child.measure(MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0,
                                    MeasureSpec.EXACTLY));
                }
                else {
					// Measure the child.
					if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {

						// Height rule: MATCH_PARENT gets exactly the height below the current row
						// top, WRAP_CONTENT gets at most that, and a fixed height gets exactly its
						// own value.
						if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {

							childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
									groupHeightSize - top, MeasureSpec.EXACTLY);

						} else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT){

							childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
									groupHeightSize - top, MeasureSpec.AT_MOST);

						} else {

							childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
									lp.height, MeasureSpec.EXACTLY);
						}

						// Width rule, used in all three blocks: MATCH_PARENT takes exactly the
						// rest of the row, and WRAP_CONTENT may use up to a full row
						// (groupWidthSize - paddingLeft).
						if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {

							childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
									groupWidthSize - left, MeasureSpec.EXACTLY);

						} else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT){

							childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
									groupWidthSize - paddingLeft, MeasureSpec.AT_MOST);

						} else {
							// A fixed width ends up capped at groupWidthSize. Example with
							// groupWidthSize 300 and left 250: lp.width 100 gives 100, while
							// lp.width 400 gives controlwidth 300 and so widthmedida 300.
							int controlwidth = lp.width > groupWidthSize - left ?
									groupWidthSize : lp.width;

							int widthmedida = controlwidth <= lp.width ? controlwidth : lp.width;

							childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthmedida, MeasureSpec.EXACTLY);
						}

					} else {
						// The zeroes keep both specs definitely assigned; the UNSPECIFIED and
						// EXACTLY blocks below overwrite them.
						childWidthMeasureSpec = 0;
						childHeightMeasureSpec = 0;
					}

					// This block differs only for a WRAP_CONTENT height, which gets an UNSPECIFIED
					// spec so the child picks its own height.
					if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {

						if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {

							childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
									groupHeightSize - top, MeasureSpec.EXACTLY);

						} else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT){

							childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
									0, MeasureSpec.UNSPECIFIED);

						} else {

							childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
									lp.height, MeasureSpec.EXACTLY);
						}

						if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {

							childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
									groupWidthSize - left, MeasureSpec.EXACTLY);

						} else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT){

							childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
									groupWidthSize - paddingLeft, MeasureSpec.AT_MOST);

						} else {
							int controlwidth = lp.width > groupWidthSize - left ?
									groupWidthSize : lp.width;

							int widthmedida = controlwidth <= lp.width ? controlwidth : lp.width;

							childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthmedida, MeasureSpec.EXACTLY);
						}
					}

					if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {

						if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {

							childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
									groupHeightSize - top, MeasureSpec.EXACTLY);

						} else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT){

							childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
									groupHeightSize - top, MeasureSpec.AT_MOST);

						} else {

							childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
									lp.height, MeasureSpec.EXACTLY);
						}

						if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {

							childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
									groupWidthSize - left, MeasureSpec.EXACTLY);

						} else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT){

							childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
									groupWidthSize - paddingLeft, MeasureSpec.AT_MOST);

						} else {
							int controlwidth = lp.width > groupWidthSize - left ?
									groupWidthSize : lp.width;

							int widthmedida = controlwidth <= lp.width ? controlwidth : lp.width;

							childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthmedida, MeasureSpec.EXACTLY);
						}
					}

					child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				}

				// The wrap test below uses widthSize, the spec width with right padding still
				// included, not groupWidthSize.
				LayoutParams flowLp = (LayoutParams) child.getLayoutParams();

				// If the child won't fit horizontally, follows a line break or is a
				// line break marker, skip to the next row.
				if (!breakLineBefore &&
						child.getMeasuredWidth() + left <= widthSize &&
						child.getId() != 77777777) {
					// Stays on the current row.
				} else {
					// A zero maxHeight means the row holds nothing with height, so no row gap is
					// added. A first child that is too wide for the row therefore still starts at
					// paddingTop.
					if (maxHeight != 0) {
						top += maxHeight + verticalSpacing;
					}
					maxWidth = left > maxWidth ? left : maxWidth;
					left = paddingLeft;
					maxHeight = 0;
				}

				// 两列之间空隙（X轴）
				int conSpacing = horizontalSpacing;
				// Markers add no gap after themselves unless their params set spacing. Any spacing
				// other than INVALID replaces the gap after this child only.
				if (child.getId() == 77777777) conSpacing = 0;

				// 两列之间空隙重新定义（X轴）
				if (flowLp.spacing != LayoutParams.INVALID) {
					conSpacing = flowLp.spacing;
				}

					// Direction comes from the default Locale, not from this view's own layout
					// direction. Right-to-left mirrors the cursor against the full spec width,
					// which heightSize holds here.
					if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
						flowLp.setPositionX(flowLp, left);
					} else {
						int childLeft = 0;
						heightSize = MeasureSpec.getSize(widthMeasureSpec);
						// Both arms give the same offset for MATCH_PARENT, WRAP_CONTENT and fixed
						// widths.
						if (flowLp.getPositionX(flowLp) <= 0) {
							if (flowLp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
								childLeft = heightSize - heightSize;
							} else if (flowLp.width == ViewGroup.LayoutParams.WRAP_CONTENT){
								// Example: spec width 400, left 20 and measured width 100 give
								// positionX 280.
								childLeft = heightSize - left - child.getMeasuredWidth();
							} else {
								childLeft = heightSize - left - flowLp.width;
							}
							flowLp.setPositionX(flowLp, childLeft);
						} else {
							if (flowLp.width >= 0) {
								childLeft = heightSize - left - flowLp.width;
								flowLp.setPositionX(flowLp, childLeft);
							} else  {
								if (flowLp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
									childLeft = heightSize - heightSize;
									flowLp.setPositionX(flowLp, childLeft);
								} else if (flowLp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
									childLeft = heightSize - left - child.getMeasuredWidth();
									flowLp.setPositionX(flowLp, childLeft);
								}
							}
						}
					}

				// Every child on a row shares the row's top, so shorter children align to the top
				// of the row.
				flowLp.setPositionY(flowLp, top);

				// Advance to the next column and track the tallest child of the row.
				left += child.getMeasuredWidth() + conSpacing;
				maxHeight = child.getMeasuredHeight() > maxHeight ?
						child.getMeasuredHeight() : maxHeight;
				breakLineBefore = flowLp.breakLine;

			}
		}

		// Example: first row 50 high, verticalSpacing 10, second row 40 high, no top padding and
		// paddingBottom 5 give top 60 and height 105.
		height = top + maxHeight;

		width = (left > maxWidth) ? left : maxWidth;

		width += paddingRight;

		height += paddingBottom;

		// resolveSize keeps the desired size under UNSPECIFIED, caps it under AT_MOST and takes
		// the spec size under EXACTLY.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));

	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
		invalidate();
	}

	@Override
	public LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		// Only width and height carry over, so spacing becomes INVALID and breakLine false.
		return new LayoutParams(p.width, p.height);
	}

	/**
	 * Holds per-child spacing and breakLine, plus positionX and positionY, which onMeasure writes
	 * and onLayout reads. INVALID is the sentinel for falling back to horizontalSpacing.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int INVALID = Integer.MAX_VALUE;

		public int spacing = INVALID;
		public boolean breakLine;

		public int positionX;
		public int positionY;

		public static int getPositionX(LayoutParams flowLayoutParams) {
			return flowLayoutParams.positionX;
		}

		public static int getPositionY(LayoutParams flowLayoutParams) {
			return flowLayoutParams.positionY;
		}

		public static void setPositionX(LayoutParams flowLayoutParams, int positionX) {
			flowLayoutParams.positionX = positionX;
		}

		public static void setPositionY(LayoutParams flowLayoutParams, int positionY) {
			flowLayoutParams.positionY = positionY;
		}

		public LayoutParams(ViewGroup.LayoutParams p) {
			super(p);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			// layout_spacing is read in pixels and defaults to INVALID; layout_breakLine defaults
			// to false. The TypedArray is recycled in finally.
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.FlowLayout_LayoutParams);
			try {
				spacing = a
						.getDimensionPixelSize(
								R.styleable.FlowLayout_LayoutParams_layout_spacing,
								LayoutParams.INVALID);
				breakLine = a
						.getBoolean(
								R.styleable.FlowLayout_LayoutParams_layout_breakLine,
								false);
			} finally {
				a.recycle();
			}
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads both spacings from XML with the same defaults as the field initializers, recycling
		// the TypedArray in finally.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FlowLayout);
		try {
			horizontalSpacing = a.getDimensionPixelSize(
					R.styleable.FlowLayout_horizontalSpacing, pBasics.DPtoPixels(8));
			verticalSpacing = a
					.getDimensionPixelSize(
							R.styleable.FlowLayout_verticalSpacing, pBasics.DPtoPixels(10));
		} finally {
			a.recycle();
		}
	}
}
