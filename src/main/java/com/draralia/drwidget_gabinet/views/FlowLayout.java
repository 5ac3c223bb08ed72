/*
 * Places children in rows that wrap at the available width. onMeasure measures every visible
 * child, groups the children into rows, picks each row's spacing, and records rows, heights,
 * widths and spacings in four parallel lists. onLayout only reads those lists to place children,
 * so it relies on the last measure pass. Rows past flMaxRows are dropped while measuring, and
 * their children get empty bounds in layout. Horizontal gravity shifts each row within its free
 * width, and row vertical gravity aligns shorter children inside their row.
 */
package com.draralia.drwidget_gabinet.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.draralia.drwidget_gabinet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and wraps them into a new row when a row is full, like words
 * in a paragraph (the sequence chips of a visit). Attributes (R.styleable.FlowLayout):
 * flChildSpacing (a dimension, or "auto" to spread a row over the whole width), flRowSpacing,
 * flMinChildSpacing (the least spacing for "auto"), flChildSpacingForLastRow (a dimension, "auto",
 * or "align" to use the spacing of the row above), flFlow (false keeps one row), flMaxRows,
 * flRtl (rows run right to left), flRowVerticalGravity and android:gravity.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Markers stored in the int spacing fields in place of a pixel size. UNDEFINED means no
     * last-row spacing was set, so the last row uses childSpacing like the other rows.
     */
    public static final int SPACING_AUTO = -65536;
    public static final int SPACING_ALIGN = -65537;
    private static final int SPACING_UNDEFINED = -65538;

    private boolean flow = true;
    private int childSpacing = 0;
    private int minChildSpacing = 0;
    private int childSpacingForLastRow = SPACING_UNDEFINED;
    /**
     * Kept as a float but cast to whole pixels wherever it is used.
     */
    private float rowSpacing = 0;
    private int maxRows = Integer.MAX_VALUE;
    private boolean rtl = false;
    private int gravity = Gravity.START | Gravity.TOP;
    private int rowVerticalGravity = Gravity.TOP;

    /**
     * Children of each row, with the row heights and widths (children and spacing) as measured.
     */
    private final List<List<View>> rows = new ArrayList<>();
    /**
     * Entry i of each list belongs to row i. rowSpacings also lets an "align" last row reuse the
     * spacing of the row above.
     */
    private final List<Integer> rowHeights = new ArrayList<>();
    private final List<Integer> rowWidths = new ArrayList<>();
    private final List<Integer> rowSpacings = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FlowLayout, 0, 0);
        try {
            flow = a.getBoolean(R.styleable.FlowLayout_flFlow, true);
            childSpacing = getSpacing(a, R.styleable.FlowLayout_flChildSpacing, 0);
            minChildSpacing = getSpacing(a, R.styleable.FlowLayout_flMinChildSpacing, 0);
            childSpacingForLastRow = getSpacing(a, R.styleable.FlowLayout_flChildSpacingForLastRow, SPACING_UNDEFINED);
            rowSpacing = a.getDimension(R.styleable.FlowLayout_flRowSpacing, 0);
            maxRows = a.getInt(R.styleable.FlowLayout_flMaxRows, Integer.MAX_VALUE);
            rtl = a.getBoolean(R.styleable.FlowLayout_flRtl, false);
            gravity = a.getInt(R.styleable.FlowLayout_android_gravity, gravity);
            rowVerticalGravity = a.getInt(R.styleable.FlowLayout_flRowVerticalGravity, rowVerticalGravity);
        } finally {
            a.recycle();
        }
    }

    /**
     * A dimension in pixels, or the "auto"/"align" value as given.
     */
    private static int getSpacing(TypedArray a, int index, int defaultValue) {
        // peekValue gives null for an attribute that is not set. A dimension such as 8dp comes
        // back in pixels; any other value, such as auto or align, is read as the int it holds.
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defaultValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelSize(index, defaultValue);
        }
        return a.getInt(index, defaultValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Measure can run several times before one layout, so the rows are rebuilt from scratch on
        // each pass.
        rows.clear();
        rowHeights.clear();
        rowWidths.clear();
        rowSpacings.clear();

        int available = widthSize - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit to wrap at, so every child goes on one row.
        boolean canWrap = flow && widthMode != MeasureSpec.UNSPECIFIED;
        // Wrapping is decided with a fixed spacing. For auto rows that is the minimum spacing,
        // since the real spacing is only known once the row is complete.
        int fixedSpacing = childSpacing == SPACING_AUTO ? minChildSpacing : childSpacing;

        List<View> row = new ArrayList<>();
        int childrenWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the whole spec, not against the space left in its
            // row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // With 300 px available, children 100 wide and a spacing of 10, a third child needs
            // 200 + 20 + 100 = 320 px and so starts a new row. The row must not be empty, so a
            // child wider than the space still gets a row of its own.
            if (canWrap && !row.isEmpty() && childrenWidth + fixedSpacing * row.size() + childWidth > available) {
                addRow(row, childrenWidth, rowHeight, available, false);
                row = new ArrayList<>();
                childrenWidth = 0;
                rowHeight = 0;
            }
            childrenWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
            row.add(child);
        }
        if (!row.isEmpty()) {
            // Only the final row is marked last, which lets flChildSpacingForLastRow apply to it
            // alone.
            addRow(row, childrenWidth, rowHeight, available, true);
        }
        // Rows past maxRows are dropped here; their children get empty bounds in onLayout.
        while (rows.size() > maxRows) {
            rows.remove(rows.size() - 1);
            rowHeights.remove(rowHeights.size() - 1);
            rowWidths.remove(rowWidths.size() - 1);
            rowSpacings.remove(rowSpacings.size() - 1);
        }

        int widest = 0;
        int contentHeight = 0;
        for (int i = 0; i < rows.size(); i++) {
            widest = Math.max(widest, rowWidths.get(i));
            // Row spacing is added between rows only, never above the first.
            contentHeight += rowHeights.get(i) + (i > 0 ? (int) rowSpacing : 0);
        }
        // EXACTLY takes the given width. Otherwise the width is the widest row plus padding,
        // capped under AT_MOST; the height below follows the same rule.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : widest + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = contentHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Keeps a finished row with the spacing between its children: the given dimension, the
     * spacing that spreads the row over the available width ("auto"), or the spacing of the row
     * above ("align", last row only).
     */
    private void addRow(List<View> row, int childrenWidth, int rowHeight, int available, boolean lastRow) {
        // The last row uses its own setting when one was given; every other row uses childSpacing.
        int mode = lastRow && childSpacingForLastRow != SPACING_UNDEFINED ? childSpacingForLastRow : childSpacing;
        int spacing;
        if (mode == SPACING_AUTO) {
            // Auto spreads the leftover width over the gaps: 300 px available and three children
            // totalling 240 px give (300 - 240) / 2 = 30. A single child gets 0, and when the
            // children overflow, the negative result gives way to minChildSpacing.
            spacing = row.size() > 1 ? Math.max(minChildSpacing, (available - childrenWidth) / (row.size() - 1)) : 0;
        } else if (mode == SPACING_ALIGN) {
            // Align copies the previous row's spacing. With no row above, it falls back to the
            // larger of childSpacing and minChildSpacing, so a negative auto marker gives way to
            // the minimum.
            spacing = rowSpacings.isEmpty() ? Math.max(childSpacing, minChildSpacing) : rowSpacings.get(rowSpacings.size() - 1);
        } else {
            spacing = mode;
        }
        rows.add(row);
        rowHeights.add(rowHeight);
        // Three children of 80 px with a spacing of 30 make a row 300 px wide.
        rowWidths.add(childrenWidth + spacing * (row.size() - 1));
        rowSpacings.add(spacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        // Gravity is read from the side the rows start at: the left, or the right with flRtl.
        int horizontal = gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
        // END, or the physical side the rows end on (RIGHT normally, LEFT with flRtl), pushes a
        // row to the end. START and any other value keep it at the start.
        boolean toEnd = horizontal == Gravity.END || horizontal == (rtl ? Gravity.LEFT : Gravity.RIGHT);
        int y = getPaddingTop();
        for (int i = 0; i < rows.size(); i++) {
            List<View> row = rows.get(i);
            int rowHeight = rowHeights.get(i);
            int spacing = rowSpacings.get(i);
            // Free space is never negative, so an overfull row starts at the edge.
            int free = Math.max(0, available - rowWidths.get(i));
            int offset = horizontal == Gravity.CENTER_HORIZONTAL ? free / 2 : toEnd ? free : 0;
            // With flRtl, x starts at the right padding edge and moves left; otherwise it starts
            // at the left padding edge and moves right.
            int x = rtl ? r - l - getPaddingRight() - offset : getPaddingLeft() + offset;
            for (View child : row) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int top = y + lp.topMargin;
                // extra is how much shorter the child, margins included, is than its row; top
                // gravity adds none of it.
                int extra = rowHeight - childHeight - lp.topMargin - lp.bottomMargin;
                if ((rowVerticalGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                    top += extra / 2;
                } else if ((rowVerticalGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                    top += extra;
                }
                if (rtl) {
                    int right = x - lp.rightMargin;
                    child.layout(right - childWidth, top, right, top + childHeight);
                    // Each step covers the child, both its margins and the row's spacing.
                    x -= childWidth + lp.leftMargin + lp.rightMargin + spacing;
                } else {
                    int left = x + lp.leftMargin;
                    child.layout(left, top, left + childWidth, top + childHeight);
                    x += childWidth + lp.leftMargin + lp.rightMargin + spacing;
                }
            }
            y += rowHeight + (int) rowSpacing;
        }
        // Children beyond flMaxRows are not shown.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child absent from all kept rows, both those cut by maxRows and GONE ones, gets
            // empty bounds.
            boolean placed = false;
            for (List<View> row : rows) {
                placed |= row.contains(child);
            }
            if (!placed) {
                child.layout(0, 0, 0, 0);
            }
        }
    }

    /**
     * Margin params are used everywhere, so the casts in onMeasure and onLayout always hold.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
