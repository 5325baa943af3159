/*
 * Draws the strip beneath a row of tab titles, which are this layout's children. It draws a thick
 * coloured bar under the selected tab, a thin border along the whole bottom edge, and short
 * vertical separators between titles. onPageScrolled stores the page position and scroll fraction
 * and requests a redraw. onDraw then slides the bar and blends its colour between the current and
 * next tab. Colours come from a caller-supplied TabColorizer if one is set, otherwise from the
 * inner array-backed colorizer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.galvalin.guidefinder.android.screens.map.views.SlidingTabLayout.TabColorizer;

public class TabIndicatorView extends LinearLayout {
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint indicatorPaint;

    private final float dividerHeight;
    private final Paint dividerPaint;

    private final int bottomBorderColor;
    private final ArrayTabColors tabColors;

    private int selectedPosition;
    private float positionOffset;

    private TabColorizer customColorizer;

    public TabIndicatorView(Context context) {
        this(context, null);
    }

    TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout normally skips its own onDraw; without this flag none of the indicator,
        // border or separators would appear.
        setWillNotDraw(false);

        final float DENSITY = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        // outValue.data is read as the theme's foreground colour; it is used below with reduced
        // alpha for the border and separators.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        int themeForegroundColor = outValue.data;

        // An alpha of 38 on the 0–255 scale keeps about 15% opacity.
        bottomBorderColor = withAlpha(themeForegroundColor, (byte)38);

        tabColors = new ArrayTabColors();
        // The default indicator is a single opaque colour, so every tab index maps to it until
        // other colours are set.
        tabColors.setIndicatorColors(0xFF33B5E5);
        tabColors.setDividerColors(withAlpha(themeForegroundColor, (byte)32));

        // Sizes are scaled from dp to pixels and truncated, e.g. at density 1.5 the border is 3 px
        // and the bar 12 px.
        bottomBorderThickness = (int) (2 * DENSITY);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        selectedIndicatorThickness = (int) (8 * DENSITY);
        indicatorPaint = new Paint();

        // This is a fraction of the view height, not pixels: 0.5 makes each separator half as tall
        // as the strip.
        dividerHeight = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * DENSITY));
    }

    public void setCustomTabColorizer(TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Clearing the custom colorizer is what makes the new array colours take effect, since onDraw
     * prefers a custom colorizer when one is set.
     */
    public void setSelectedIndicatorColors(int... colors) {
        customColorizer = null;
        tabColors.setIndicatorColors(colors);
        invalidate();
    }

    public void setDividerColors(int... colors) {
        customColorizer = null;
        tabColors.setDividerColors(colors);
        invalidate();
    }

    /**
     * position is the page the bar starts from and positionOffset the fraction, from 0 to 1,
     * scrolled toward the next page.
     */
    public void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // The fraction is clamped to 0–1 before scaling, e.g. 0.5 on a 48 px strip gives 24 px.
        final int DIVIDER_HEIGHT = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);

        // Thick colored underline below the current selection
        final TabColorizer TAB_COLORIZER = customColorizer != null ? customColorizer : tabColors;
        if (childCount > 0) {
            // selectedPosition must be a valid child index here, or getChildAt returns null and
            // the next line fails.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = TAB_COLORIZER.getIndicatorColor(selectedPosition);

            // Blending and sliding happen only while scrolling and when a next tab exists; on the
            // last tab the bar stays put.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = TAB_COLORIZER.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The next colour is passed first, so an offset of 0.25 gives 25% of the next
                    // tab's colour and 75% of the current one.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // The edges move linearly, e.g. left 0, next left 200, offset 0.25 gives 50.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            // The bar is drawn before the full-width border, so the border paints over the bar's
            // bottom few pixels where they overlap.
            canvas.drawRect(left, height - selectedIndicatorThickness,
                    right, height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        final int SEPARATOR_TOP_BOTTOM_PADDING = (height - DIVIDER_HEIGHT) / 2;
        // Only gaps get a separator, one at the right edge of each child except the last, so n
        // titles give n-1 lines.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(TAB_COLORIZER.getDividerColor(i));
            canvas.drawLine(child.getRight(), SEPARATOR_TOP_BOTTOM_PADDING, child.getRight(),
                    SEPARATOR_TOP_BOTTOM_PADDING + DIVIDER_HEIGHT, dividerPaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        // Only the alpha is replaced; the colour's own alpha is dropped and red, green and blue
        // are kept.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float INVERSE_RATIO = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * INVERSE_RATIO);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * INVERSE_RATIO);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * INVERSE_RATIO);
        // The result is always fully opaque, since the inputs' alpha channels are not used.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Returns colours by cycling through the set arrays, e.g. with three colours tab 4 uses index
     * 1. The private constructor means only the enclosing view creates it.
     */
    static class ArrayTabColors implements TabColorizer {

        private int[] indicatorColors;
        private int[] dividerColors;

        private ArrayTabColors() {

        }

        @Override
        public final int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
