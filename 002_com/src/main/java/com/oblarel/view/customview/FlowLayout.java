/*
 * Measures and places children in wrapping lines along one primary axis, horizontal by default,
 * with width and height swapped for any other orientation value. Spacing is layout-wide unless a
 * child's LayoutParams overrides it. onMeasure picks one of two passes: measureLines fills lines
 * from the start edge, while measureCentered records each line's length first and then offsets the
 * line by half the unused space. Both passes store each child's line and left/top in
 * FlowLayout.LayoutParams, and onLayout only reads those stored values, so a measure pass must run
 * before layout. When hideOverflow is on, children past maxLines are set GONE, the first such
 * index is kept for getMaxNums, and a HideTagListener is notified.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out its children in lines, starting a new line when the current one is full or a child
 * requests it. Lines can optionally be centered, and children placed beyond a maximum line count
 * can be hidden.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Orientation value for horizontal flow; any other value makes both measure passes swap width
     * and height so the same wrapping code runs along the vertical axis.
     */
    private static final int HORIZONTAL = 0;

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int orientation = HORIZONTAL;
    /**
     * Only the value 1 selects measureCentered in onMeasure; every other value uses measureLines.
     */
    private int centerLines = 0;
    private int maxLines = -1;

    private boolean hideOverflow;
    private HideTagListener hideTagListener;

    /**
     * Assigned only while still -1, so it keeps the earliest hidden child index across all later
     * measure passes.
     */
    private int firstHiddenChild = -1;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Called when children are inflated from XML, so each child gets FlowLayout.LayoutParams
        // carrying its own spacing and newLine values.
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Wraps params of any other type so the casts to FlowLayout.LayoutParams in measure and
        // layout succeed.
        return copyLayoutParams(lp);
    }

    /**
     * Inherited from ViewGroup
     */
    public FlowLayout(Context context) {
        super(context);

        readAttributes(context, null);
    }

    /**
     * Inherited from ViewGroup
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fields are read in the constructor because every measure pass consults spacing,
        // orientation and centerLines.
        readAttributes(context, attrs);
    }

    /**
     * Perform measurements at once or line by line
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (centerLines == 1) {
            measureCentered(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureLines(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Measure lines one by one
     */
    private void measureLines(int widthMeasureSpec, int heightMeasureSpec) {
        int calculatedWidth = 0;// To store calculated child width
        int calculatedHeight = 0;// To store calculated child height
        int usedWidth = 0;// To store used width summary
        int usedHeight = 0;// To store used height summary
        int currentLineSecDimSize = 0;// To store current line size, spacing included
        int currentLineChildSize = 0;// To store current line size, spacing excluded
        // Zero-based index of the line the current child lands on; it is written into each child's
        // LayoutParams.
        int currentLine = 0;
        int width = 0;
        int height = 0;

        // Space inside the padding; in the vertical orientation the height plays the role of the
        // line length.
        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        final int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // availableSize and actualMode describe the primary axis along which lines fill, so the
        // wrap test reads the same for both orientations.
        int availableSize, actualMode;

        if (orientation == HORIZONTAL) {
            availableSize = availableWidth;
            actualMode = widthMode;
        } else {
            availableSize = availableHeight;
            actualMode = heightMode;
        }

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            int defaultChildWidthSpec;
            int defaultChildHeightSpec;

            // Make Child measurement
            if (widthMode == MeasureSpec.EXACTLY) {
                // An exact size for this layout reaches children only as an upper bound, so a
                // child can be smaller than the full inner size instead of being forced to fill
                // it.
                defaultChildWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
            } else {
                defaultChildWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, widthMode);
            }
            if (heightMode == MeasureSpec.EXACTLY) {
                defaultChildHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
            } else {
                defaultChildHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, heightMode);
            }
            child.measure(defaultChildWidthSpec, defaultChildHeightSpec);
            // Get used spaces
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int verticalSpacing = getVerticalSpacing(lp);
            int horizontalSpacing = getHorizontalSpacing(lp);
            calculatedWidth = child.getMeasuredWidth();
            calculatedHeight = child.getMeasuredHeight();

            // From here on "width" means primary-axis length and "height" cross-axis length, for
            // the child size and for both spacings.
            if (orientation != HORIZONTAL) {
                int tmp = calculatedWidth;
                calculatedWidth = calculatedHeight;
                calculatedHeight = tmp;
                tmp = verticalSpacing;
                verticalSpacing = horizontalSpacing;
                horizontalSpacing = tmp;
            }

            // For primary lines with WRAP_CONTENT width layout, we still need to take care that the line is not too wide.
            // For currently added children too wide in current line
            boolean newLine = lp.newLine || ((actualMode != MeasureSpec.UNSPECIFIED) && (usedWidth + calculatedWidth > availableSize));
            // Starting a line moves the cross-axis offset by the previous line's thickness
            // including its spacing, e.g. 40px children with 8px spacing move usedHeight by 48,
            // and the new line's thickness restarts from this child.
            if ((newLine)) {
                usedWidth = 0;
                usedHeight += currentLineSecDimSize;
                currentLineSecDimSize = calculatedHeight + verticalSpacing;
                currentLineChildSize = calculatedHeight;
                currentLine++;
            }

            // The maxLines test below reads this line index.
            lp.line = currentLine;
            /* Calculate used space after new child added */
            usedWidth += calculatedWidth + horizontalSpacing;
            currentLineSecDimSize = Math.max(currentLineSecDimSize, calculatedHeight + verticalSpacing);
            currentLineChildSize = Math.max(currentLineChildSize, calculatedHeight);

            // End of this child on its line, trailing spacing excluded
            int childEnd = usedWidth - horizontalSpacing;

            int left;
            int top;
            // Example, horizontal with paddingLeft 10 and two 50px children spaced 8px: the first
            // gets usedWidth 58, childEnd 50, left 10; the second gets usedWidth 116, childEnd
            // 108, left 108 - 50 + 10 = 68. In the vertical case the cross offset goes to left.
            if (orientation == HORIZONTAL) {
                left = childEnd - calculatedWidth + getPaddingLeft();
                top = usedHeight + getPaddingTop();
            } else {
                left = usedHeight + getPaddingLeft();
                top = childEnd - calculatedWidth + getPaddingTop();
            }

            lp.setPosition(left, top);

            // Visibility is decided while measuring from the line index already assigned, so
            // hidden children still took part in line breaking; the listener is called once per
            // hidden child on each pass.
            if (hideOverflow) {
                if (maxLines != -1 && ((LayoutParams) child.getLayoutParams()).line >= maxLines) {
                    child.setVisibility(View.GONE);
                    if (firstHiddenChild == -1) {
                        firstHiddenChild = i;
                    }
                    if (hideTagListener != null) {
                        hideTagListener.onTagHidden();
                    }
                } else {
                    child.setVisibility(View.VISIBLE);
                }
            }

            // GONE children are left out of the content size, although they still advanced
            // usedWidth and the line counters.
            if (child.getVisibility() != View.GONE) {
                width = Math.max(childEnd, width);
                // Content height is the current line's cross offset plus its tallest child, so the
                // trailing vertical spacing is not counted.
                height = usedHeight + currentLineChildSize;
            }
        }

        // Padding is added in primary/cross terms, so the vertical case adds top and bottom to the
        // primary size; the axes are swapped back in setMeasuredDimension.
        if (orientation == HORIZONTAL) {
            width += getPaddingRight() + getPaddingLeft();
            height += getPaddingBottom() + getPaddingTop();
        } else {
            width += getPaddingBottom() + getPaddingTop();
            height += getPaddingRight() + getPaddingLeft();
        }

        if (orientation == HORIZONTAL) {
            // resolveSize reconciles the content size with the parent spec: EXACTLY yields the
            // spec size, AT_MOST the smaller of the two.
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(height, widthMeasureSpec), resolveSize(width, heightMeasureSpec));
        }
    }

    /**
     * Measure all of the children at once, then position every line centered.
     */
    private void measureCentered(int widthMeasureSpec, int heightMeasureSpec) {
        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        final int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int availableSize, actualMode;

        if (orientation == HORIZONTAL) {
            availableSize = availableWidth;
            actualMode = widthMode;
        } else {
            availableSize = availableHeight;
            actualMode = heightMode;
        }

        int usedWidth = 0;
        int usedHeight = 0;

        int width = 0;
        int height = 0;

        int currentLineHeight = 0;
        int currentLineSecDimSize = 0;
        int currentLineWidth = 0;
        int currentLine = 0;

        // Primary-axis length of each finished line, indexed by line number; the second loop reads
        // it to center that line.
        List<Integer> lineWidths = new ArrayList<Integer>();

        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);

            // GONE children are skipped before measuring, so this pass gives them no line, no
            // cached size and no position.
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            int defaultChildWidthSpec;
            int defaultChildHeightSpec;

            if (widthMode == MeasureSpec.EXACTLY) {
                defaultChildWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
            } else {
                defaultChildWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, widthMode);
            }

            if (heightMode == MeasureSpec.EXACTLY) {
                defaultChildHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
            } else {
                defaultChildHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, heightMode);
            }

            child.measure(defaultChildWidthSpec, defaultChildHeightSpec);

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int verticalSpacing = getVerticalSpacing(lp);
            int horizontalSpacing = getHorizontalSpacing(lp);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childWidthWithSpacing;
            int childHeightWithSpacing;

            if (orientation == HORIZONTAL) {
                childWidthWithSpacing = childWidth;
                childHeightWithSpacing = childHeight;
            } else {
                childWidthWithSpacing = childHeight;
                childHeightWithSpacing = childWidth;
                int tmp = verticalSpacing;
                verticalSpacing = horizontalSpacing;
                horizontalSpacing = tmp;
            }

            // Candidate line length if this child joined the current line; the wrap test below
            // compares it with availableSize.
            usedWidth = currentLineWidth + childWidthWithSpacing;

            boolean newLine = lp.newLine || ((actualMode != MeasureSpec.UNSPECIFIED) && (usedWidth > availableSize));

            if (newLine) {
                // The finished line's length, minus one spacing, is saved before the counters
                // restart for the new line.
                lineWidths.add(currentLineWidth - horizontalSpacing);

                currentLine++;

                usedHeight += currentLineSecDimSize;
                currentLineHeight = childHeightWithSpacing;

                currentLineWidth = childWidthWithSpacing + horizontalSpacing;
                currentLineSecDimSize = childHeightWithSpacing + verticalSpacing;

                usedWidth = childWidthWithSpacing;
            } else {
                currentLineWidth += horizontalSpacing + childWidthWithSpacing;
            }

            currentLineSecDimSize = Math.max(currentLineSecDimSize, childHeightWithSpacing + verticalSpacing);
            currentLineHeight = Math.max(currentLineHeight, childHeightWithSpacing);

            lp.line = currentLine;
            // Cached for the positioning loop: childWidth is the primary-axis size (the measured
            // height in vertical orientation), childHeight is always the measured height.
            lp.childWidth = childWidthWithSpacing;
            lp.childHeight = childHeight;

            width = Math.max(width, usedWidth);
            height = usedHeight + currentLineHeight;
        }

        // The last line never reaches the new-line branch, so its length is appended here, giving
        // lineWidths one entry per line.
        lineWidths.add(usedWidth);

        if (orientation == HORIZONTAL) {
            width += getPaddingRight();
            height += getPaddingBottom() + getPaddingTop();
        } else {
            width += getPaddingBottom();
            height += getPaddingRight();
        }

        if (orientation == HORIZONTAL) {
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(height, widthMeasureSpec), resolveSize(width, heightMeasureSpec));
        }

        // Positioning runs only after setMeasuredDimension, because centering each line needs this
        // layout's measured width or height.
        int previousLine = -1;
        int previousLineLeft = 0;
        int previousLineTop = 0;
        int previousLineHeight = 0;
        int left;
        int top;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);

            // Hiding uses the line indexes assigned in the first loop, with the same maxLines rule
            // as measureLines.
            if (hideOverflow) {
                if (maxLines != -1 && ((LayoutParams) child.getLayoutParams()).line >= maxLines) {
                    child.setVisibility(View.GONE);
                    if (firstHiddenChild == -1) {
                        firstHiddenChild = i;
                    }
                    if (hideTagListener != null) {
                        hideTagListener.onTagHidden();
                    }
                } else {
                    child.setVisibility(View.VISIBLE);
                }
            }

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // On the first child of a line, the line's start is half the space left beside it,
            // e.g. a 300px measured width and a 200px line give left 50.
            if (previousLine != lp.line) {
                previousLine = lp.line;

                if (orientation == HORIZONTAL) {
                    previousLineLeft = (getMeasuredWidth() - lineWidths.get(previousLine)) / 2;
                    if (previousLine == 0) {
                        previousLineTop = getPaddingTop();
                    } else {
                        // The next line is moved down by the height of the tallest child of the
                        // line above plus the layout-level spacing. Per-child spacing overrides
                        // are not used in this pass.
                        previousLineTop += previousLineHeight + this.verticalSpacing;
                    }
                } else {
                    previousLineTop = (getMeasuredHeight() - lineWidths.get(previousLine)) / 2;
                    if (previousLine == 0) {
                        previousLineLeft = 0;
                    } else {
                        previousLineLeft += previousLineHeight + this.horizontalSpacing;
                    }
                }
                // Reset so the next line's step is based only on this line's own children.
                previousLineHeight = 0;
            }

            // Children of one line follow each other separated by the layout-level spacing, and
            // the line's thickness tracks its largest child.
            if (orientation == HORIZONTAL) {
                left = previousLineLeft;
                top = previousLineTop;
                previousLineHeight = Math.max(previousLineHeight, lp.childHeight);
                previousLineLeft += lp.childWidth + this.horizontalSpacing;
            } else {
                left = previousLineLeft;
                top = previousLineTop;
                previousLineHeight = Math.max(previousLineHeight, child.getMeasuredWidth());
                previousLineTop += lp.childHeight + this.verticalSpacing;
            }

            lp.setPosition(left, top);
        }
    }

    /**
     * A per-child spacing from XML wins; NO_VALUE falls back to the layout-wide value.
     * getHorizontalSpacing below follows the same rule.
     */
    private int getVerticalSpacing(LayoutParams lp) {
        if (lp.hasVerticalSpacing()) {
            return lp.verticalSpacing;
        } else {
            return verticalSpacing;
        }
    }

    private int getHorizontalSpacing(LayoutParams lp) {
        if (lp.hasHorizontalSpacing()) {
            return lp.horizontalSpacing;
        } else {
            return horizontalSpacing;
        }
    }

    /**
     * Lay out all of the children at their computed positions
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Put in the location
            final View child = getChildAt(i);
            final LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Stored positions are already relative to this layout, which is why l, t, r and b are
            // not used; they are only valid after a measure pass.
            child.layout(params.left, params.top,
                    params.left + child.getMeasuredWidth(),
                    params.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other types makes ViewGroup convert them through
        // generateLayoutParams(ViewGroup.LayoutParams), which keeps the casts in measure and
        // layout valid.
        return p instanceof LayoutParams;
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        LayoutParams lp = new LayoutParams(getContext(), attrs);
        return lp;
    }

    protected LayoutParams copyLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Values are read by styleable index, and the TypedArray is recycled in finally so it is
        // released even if a read throws.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            horizontalSpacing = attributes.getDimensionPixelSize(2, 0);
            verticalSpacing = attributes.getDimensionPixelSize(4, 0);
            orientation = attributes.getInteger(3, HORIZONTAL);
            centerLines = attributes.getInteger(0, 0);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Carries per-child input from XML (spacing overrides and a forced line break) and per-child
     * output of the measure pass (line, position and cached size) that onLayout reads back.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Used internally. This is for forcing a new line to be inserted before a
         * given view.
         */
        private boolean newLine = false;

        /**
         * Stays NO_VALUE unless XML supplies a value, in which case getHorizontalSpacing and
         * getVerticalSpacing use the layout's spacing.
         */
        private int horizontalSpacing = NO_VALUE;
        private int verticalSpacing = NO_VALUE;

        /**
         * Keeps track of the line to which the view is anchored.
         */
        private int line;

        /**
         * Indicates the left position of the view in pixels
         */
        private int left;

        /**
         * Indicates the top position of the view in pixels
         */
        private int top;

        /**
         * Filled only by measureCentered; see the caching step there for what each holds.
         */
        private int childWidth;
        private int childHeight;

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            readAttributes(c, attrs);
        }

        /**
         * Copies only the base width and height, so spacing stays NO_VALUE and newLine stays
         * false.
         */
        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != NO_VALUE;
        }

        public boolean hasVerticalSpacing() {
            return verticalSpacing != NO_VALUE;
        }

        public void setPosition(int left, int top) {
            this.left = left;
            this.top = top;
        }

        /**
         * Attributes that are absent leave spacing at NO_VALUE and newLine false.
         */
        private void readAttributes(Context context, AttributeSet attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                horizontalSpacing = a.getDimensionPixelSize(0, NO_VALUE);
                verticalSpacing = a.getDimensionPixelSize(2, NO_VALUE);
                newLine = a.getBoolean(1, false);
            } finally {
                a.recycle();
            }
        }

        private static int NO_VALUE = -1;
    }

    /**
     * Index of the first child hidden by the maxLines limit, or -1 while none has been hidden.
     */
    public int getMaxNums() {
        return firstHiddenChild;
    }

    /**
     * Called once for every child hidden during a measure pass.
     */
    public interface HideTagListener {
        void onTagHidden();
    }
}
