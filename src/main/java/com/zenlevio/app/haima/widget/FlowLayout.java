/*
 * Places children left to right and starts a new row when the next child no longer fits the
 * content width, then widens each row's children to fill that width. onMeasure groups visible
 * children into FlowRow objects in the shared rows list and sums their heights. onLayout positions
 * the rows from that list, so it relies on the latest measure. The setters post a
 * FlowLayoutRefreshTask only when a value changes.
 */
package com.zenlevio.app.haima.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.FlowLayoutRefreshTask;

public class FlowLayout extends ViewGroup {

    /**
     * While true, a layout pass with unchanged bounds is skipped; after a pass runs it stays false
     * until something sets it again.
     */
    boolean needsLayout = true;
    private int horizontalSpacing = 20;
    private int verticalSpacing = 20;
    /**
     * Rows from the latest onMeasure; currentRow and currentLineWidth are scratch state for that
     * pass, reset by resetRows.
     */
    private final List<FlowRow> rows = new ArrayList<FlowRow>();
    private Handler handler = new Handler();
    private int currentLineWidth = 0;
    private FlowRow currentRow = null;
    private int maxLines = Integer.MAX_VALUE;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void scheduleLayout() {
        handler.post(new FlowLayoutRefreshTask(this));
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (this.horizontalSpacing != horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            scheduleLayout();
        }
    }

    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            scheduleLayout();
        }
    }

    public void setVerticalSpacing(int verticalSpacing) {
        if (this.verticalSpacing != verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            scheduleLayout();
        }
    }

    private void resetRows() {
        rows.clear();
        currentRow = new FlowRow();
        currentLineWidth = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get the space inside the padding, and they are measured with AT_MOST when this
        // view has an exact size, so they can be smaller than it.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingRight() - getPaddingLeft();
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        resetRows();

        int nChildren = getChildCount();
        for (int i = 0; i < nChildren; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            child.measure(
                    MeasureSpec.makeMeasureSpec(desiredWidth,
                            modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
                                    : modeWidth),
                    MeasureSpec.makeMeasureSpec(desiredHeight,
                            modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
                                    : modeHeight));

            if (currentRow == null)
                currentRow = new FlowRow();
            int span = child.getMeasuredWidth() + marginWidth(child);
            // The running width includes the spacing after each placed child. With 300 pixels and
            // spacing 20, three spans of 100 give 120 after the first child, 240 after the second
            // and 340 with the third, so the third child starts a second row.
            currentLineWidth += span;
            if (currentLineWidth <= desiredWidth) {
                // simplest case:place view into current row
                currentRow.addView(child);
                currentLineWidth += horizontalSpacing;
                // A row that fills the width is committed at once; a false return means maxLines
                // is reached, and the remaining children are left out of all rows.
                if (currentLineWidth >= desiredWidth && !commitRow())
                    break;
            } else {
                // span exceeds desired width
                if (currentRow.getViewCount() == 0) {
                    // take all the space, place the view into current row
                    // and commit it
                    currentRow.addView(child);
                    // A child wider than all the space gets a row of its own, which is committed
                    // at once.
                    if (!commitRow())
                        break;
                } else {
                    // child is too wide, place it in a new row
                    if (commitRow()) {
                        currentRow.addView(child);
                        currentLineWidth += span + horizontalSpacing;
                    } else
                        break;
                }
            }
        }

        // The last, partly filled row is added unless commitRow already added it.
        if (currentRow != null && currentRow.getViewCount() > 0
                && !rows.contains(currentRow)) {
            rows.add(currentRow);
        }

        // Width is the spec size; height is the row heights plus the gaps between rows plus
        // padding, so rows of 40 and 40 with spacing 20 give 100 before padding.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = 0;
        int nRows = rows.size();
        for (int i = 0; i < nRows; ++i)
            heightSize += rows.get(i).maxHeight;
        if (nRows > 0)
            heightSize += (nRows - 1) * verticalSpacing;
        heightSize += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(widthSize,
                resolveSize(heightSize, heightMeasureSpec));
    }

    /**
     * Adds currentRow to rows and starts a fresh row only while fewer than maxLines rows exist;
     * with maxLines 2, the second commit returns false.
     */
    private boolean commitRow() {
        boolean canContinue = false;
        rows.add(currentRow);
        if (rows.size() < maxLines) {
            currentRow = new FlowRow();
            currentLineWidth = 0;
            canContinue = true;
        }
        return canContinue;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (needsLayout && !changed) {
            return;
        }
        needsLayout = false;

        // yOffset holds the horizontal start and xOffset the vertical one, and layoutViews uses
        // its first argument horizontally. xOffset moves down by each row's height plus
        // verticalSpacing.
        int yOffset = getPaddingLeft();
        int xOffset = getPaddingTop();
        for (int i = 0, nRows = rows.size(); i < nRows; ++i) {
            FlowRow row = rows.get(i);
            row.layoutViews(yOffset, xOffset);
            xOffset += row.maxHeight + verticalSpacing;
        }
    }

    /**
     * totalWidth sums the children's widths and horizontal margins without spacing; maxHeight is
     * the tallest child including its vertical margins.
     */
    class FlowRow {
        int totalWidth;
        int maxHeight;
        List<View> views;

        public FlowRow() {
            totalWidth = 0;
            maxHeight = 0;
            views = new ArrayList<View>();
        }

        public int getViewCount() {
            return views.size();
        }

        public void layoutViews(int top, int left) {
            int n = getViewCount();
            // getMeasuredWidth and the padding getters belong to the enclosing FlowLayout, so this
            // is the slack left after the children and the gaps between them.
            int availableWidth = getMeasuredWidth() - getPaddingLeft()
                    - getPaddingRight() - totalWidth;
            availableWidth -= horizontalSpacing * (n - 1);
            // Without slack, a single child is placed at its measured size, and a row of several
            // children gets no new layout.
            if (availableWidth < 0) {
                if (n == 1) {
                    View v = views.get(0);
                    MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
                    v.layout(top + lp.leftMargin, left + lp.topMargin, top + lp.leftMargin + v.getMeasuredWidth(),
                            left + lp.topMargin + v.getMeasuredHeight());
                }
                return;
            }
            // Slack is shared by integer division; 50 pixels over 3 children gives 16 each.
            int moreSpace = (int) (availableWidth / n + 0.5);
            for (int i = 0; i < n; ++i) {
                View v = views.get(i);
                int cx = v.getMeasuredWidth();
                int cy = v.getMeasuredHeight();
                MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
                // Centers the child in the row height, shifted by its top margin and never placed
                // above the row top.
                int cyOffset = (int) ((maxHeight - cy - marginHeight(v)) / 2.0 + 0.5) + lp.topMargin;
                if (cyOffset < 0)
                    cyOffset = 0;
                cx += moreSpace;
                // The widened width goes into the layout params, and when it grew the child is
                // remeasured at that exact size.
                v.getLayoutParams().width = cx;
                if (moreSpace > 0)
                    v.measure(
                            MeasureSpec.makeMeasureSpec(cx,
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(cy,
                                    MeasureSpec.EXACTLY));
                v.layout(top + lp.leftMargin, left + cyOffset, top + lp.leftMargin + cx, left + cyOffset + cy);
                top += cx + marginWidth(v) + horizontalSpacing;
            }
        }

        public void addView(View child) {
            views.add(child);
            totalWidth += child.getMeasuredWidth() + marginWidth(child);
            int cHeight = child.getMeasuredHeight() + marginHeight(child);
            maxHeight = maxHeight < cHeight ? cHeight : maxHeight;
        }
    }

    /**
     * The cast relies on children carrying margin params, which the overrides below supply.
     */
    private static int marginWidth(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return lp.leftMargin + lp.rightMargin;
    }

    private static int marginHeight(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return lp.topMargin + lp.bottomMargin;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converted params keep width and height, and their margins start at zero.
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

}
