/*
 * Draws a solid white divider after each visible child of a RecyclerView and reserves room for it.
 * getItemOffsets adds dividerSize below each item (vertical) or to its right (horizontal), and
 * onDraw paints a rectangle into exactly that gap. Both read the single orientation field, so the
 * reserved space and the drawn divider always agree.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Paint dividerPaint = new Paint();
    /**
     * Thickness in pixels, used both as the reserved gap and as the drawn rectangle's height or
     * width.
     */
    private int dividerSize;

    private int orientation;

    public DividerItemDecoration(Context context, int dividerSize, int orientation) {
        dividerPaint.setColor(context.getResources().getColor(android.R.color.white));
        this.dividerSize = dividerSize;
        setOrientation(orientation);
    }

    /**
     * Only the two LinearLayoutManager constants pass, so onDraw and getItemOffsets never see a
     * third value.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each divider spans the parent's width minus its horizontal padding and starts just past the
     * child's bottom margin; e.g. child bottom 200, bottomMargin 8, dividerSize 2 gives a
     * rectangle from y 208 to 210.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    /**
     * Mirrors drawVertical: full padded height, starting after the child's right edge plus its
     * right margin.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    /**
     * Every item, the last one included, gets the extra space, so a divider also follows the final
     * child.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
