/*
 * Draws the theme's list divider between RecyclerView items. getItemOffsets reserves the divider's
 * intrinsic height below each item (vertical) or its intrinsic width to the right (horizontal).
 * onDraw then paints the divider into that gap, spanning the parent's padded width or height.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * A single attribute resolved against the context's theme, so index 0 of the styled array is the
   * listDivider drawable.
   */
  private static final int[] ATTRS = new int[] {
    android.R.attr.listDivider
  };

  // 0 = horizontal, 1 = vertical
  private int orientation;

  private Drawable divider;

  /**
   * Default divider will be used
   */
  public ListDividerItemDecoration(Context context, int orientation) {
    final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
    divider = styledAttributes.getDrawable(0);
    // The TypedArray is recycled right after reading; the drawable it returned remains usable.
    styledAttributes.recycle();
    setOrientation(orientation);
  }

  /**
   * Accepts only LinearLayoutManager.HORIZONTAL or VERTICAL and throws for anything else, so
   * orientation always holds one of the two.
   */
  public void setOrientation(int orientation) {
    if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
      throw new IllegalArgumentException("invalid orientation");
    }
    this.orientation = orientation;
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent) {
    if (orientation == LinearLayoutManager.VERTICAL) {
      drawVertical(c, parent);
    } else {
      drawHorizontal(c, parent);
    }
  }

  public void drawVertical(Canvas c, RecyclerView parent) {
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The divider starts just past the child's bottom margin and includes its translationY, so
      // it moves with items during animations.
      final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
      final int bottom = top + divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }


  public void drawHorizontal(Canvas c, RecyclerView parent) {
    final int top = parent.getPaddingTop();
    final int bottom = parent.getHeight() - parent.getPaddingBottom();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // Mirrors drawVertical on the x axis: the divider sits past the right margin and shifts with
      // translationX.
      final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
      final int right = left + divider.getIntrinsicWidth();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }


  @Override
  public void getItemOffsets(Rect outRect, int itemPosition,  RecyclerView parent) {
    if (orientation == LinearLayoutManager.VERTICAL) {
      // Only the bottom (or right) side gets space, matching what the draw methods paint. For
      // example, a 2px divider adds 2px under every item, including the last.
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    } else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
  }
}
