/*
 * A ToggleButton that swaps text color and background whenever its checked state changes and
 * paints a colored strip along its bottom edge while checked. The strip color comes from the
 * gFToggleButton_color attribute, or blue if it is absent. Because setChecked is overridden,
 * changes from the platform's own click toggling also update the look, and init forces the
 * unchecked state once construction is done.
 */
package com.galvalin.guidefinder.android.views.toggle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.galvalin.guidefinder.android.R;

import android.support.v4.content.ContextCompat;

public class GFToggleButton extends ToggleButton {

    private float indicatorHeight;
    private Shape indicatorShape;
    private ShapeDrawable indicatorDrawable;

    private Paint paint = new Paint();

    public GFToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GFToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GFToggleButton);

        // Blue is used when the attribute is absent.
        int color = a.getColor(R.styleable.GFToggleButton_gFToggleButton_color,
                ContextCompat.getColor(context, R.color.blue));

        a.recycle();

        paint.setColor(color);

        indicatorHeight = getResources().getDimension(R.dimen.toggle_indicator_height);

        // rounded only at the bottom corners
        float r = getResources().getDimension(R.dimen.toggle_indicator_radius);
        indicatorShape = new RoundRectShape(new float[] {0, 0, 0, 0, r, r, r, r}, null, null);
        indicatorDrawable = new ShapeDrawable(indicatorShape);
        indicatorDrawable.getPaint().setColor(color);

        // The dimension is truncated to whole pixels before being set as the minimum height.
        setMinimumHeight((int) getResources().getDimension(R.dimen.toggle_button_min_height));

        // The superclass constructor already applied any android:checked from XML through the
        // override below; this call resets the button to unchecked afterwards.
        setChecked(false);
    }

    @Override
    public void setChecked(boolean checked) {
        // The superclass state is set first, so isChecked in onDraw matches the colors chosen
        // here.
        super.setChecked(checked);

        if (checked) {
            setTextColor(Color.BLACK);
            setBackgroundResource(R.drawable.button_background_activity_toggle_active);
        } else {
            setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
            setBackgroundResource(R.drawable.button_background_activity_toggle_inactive);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        indicatorShape.resize(getWidth(), indicatorHeight);
        // The bounds cover the bottom indicatorHeight pixels, for a height of 50 px and an
        // indicatorHeight of 4.5 px the top is (int) 45.5 = 45.
        indicatorDrawable.setBounds(0, (int) (getHeight() - indicatorHeight), getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // isChecked is read on every draw, so the strip appears or vanishes with the next redraw
        // after a state change.
        if (isChecked()) {
            indicatorDrawable.draw(canvas);
        }
    }
}
