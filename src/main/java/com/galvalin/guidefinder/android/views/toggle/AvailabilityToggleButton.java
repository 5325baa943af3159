/*
 * A centered, clickable compound toggle that inflates an icon and text layout, reads its icon,
 * text and initial state from XML, and flips its state on each click. All changes pass through
 * updateState, which sets icon alpha, text color and background, and informs the toggle listener
 * and then the parent listener only for click-driven changes. onLayout sizes a bottom indicator
 * strip whose corners are rounded, and onDraw paints it only while the button is checked.
 */
package com.galvalin.guidefinder.android.views.toggle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;

import android.support.v4.content.ContextCompat;
import unnamed.OnParentToggleListener;
import android.support.v4.view.ViewCompat;

public class AvailabilityToggleButton extends LinearLayout {

    private ImageView iconView;
    private TextView textView;

    private float indicatorHeight;
    private Shape indicatorShape;
    private ShapeDrawable indicatorDrawable;

    private boolean checked;

    private OnToggleListener toggleListener;
    private OnParentToggleListener parentToggleListener;

    public AvailabilityToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER);
        setClickable(true);

        // Inflating with attachToRoot true makes the layout's views direct children of this view,
        // so v is this view.
        View v = LayoutInflater.from(context).inflate(R.layout.button_toggle_availability, this, true);

        iconView = (ImageView) v.findViewById(R.id.ivIcon);
        textView = (TextView) v.findViewById(R.id.tvText);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvailabilityToggleButton);

        // An absent icon attribute leaves the id at 0 and an absent checked attribute leaves the
        // button unchecked.
        int icon = a.getResourceId(R.styleable.AvailabilityToggleButton_availabilityToggleButton_icon, 0);
        String text = a.getString(R.styleable.AvailabilityToggleButton_availabilityToggleButton_text);
        boolean checked = a.getBoolean(R.styleable.AvailabilityToggleButton_availabilityToggleButton_checked, false);

        a.recycle();

        // Runs with notify=false, so no listener fires while the view is being built; it needs
        // only the icon and text views, not the indicator created below.
        setChecked(checked);
        iconView.setImageResource(icon);
        textView.setText(text);

        indicatorHeight = getResources().getDimension(R.dimen.toggle_indicator_height);

        // rounded only at the bottom corners
        float r = getResources().getDimension(R.dimen.toggle_indicator_radius);
        // The eight outer radii are x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two bottom corners get radius r.
        indicatorShape = new RoundRectShape(new float[] {0, 0, 0, 0, r, r, r, r}, null, null);
        indicatorDrawable = new ShapeDrawable(indicatorShape);
        indicatorDrawable.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.blue));

        // Clicks reach toggle only through this listener; replacing it from outside stops the
        // button from toggling on tap.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                toggle();
            }
        });
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void toggle() {
        // Toggling is the only path that notifies, so a parent may call setChecked on its buttons
        // without being called back.
        updateState(!checked, true);
    }

    public void setChecked(boolean checked) {
        updateState(checked, false);
    }

    public void updateState(boolean checked, boolean notify) {
        // The new value is stored before anything else, so both listeners and the following onDraw
        // read it.
        this.checked = checked;

        if (checked) {
            ViewCompat.setAlpha(iconView, 1.0f);
            textView.setTextColor(Color.BLACK);
            setBackgroundResource(R.drawable.button_background_activity_toggle_active);
        } else {
            ViewCompat.setAlpha(iconView, 0.5f);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
            setBackgroundResource(R.drawable.button_background_activity_toggle_inactive);
        }

        if (notify) {
            // The button's own listener is called before the parent's, and a null listener is
            // simply skipped.
            if (toggleListener != null) {
                toggleListener.onToggle(checked);
            }

            if (parentToggleListener != null) {
                parentToggleListener.onChildToggled(this, checked);
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnToggleListener(OnToggleListener listener) {
        toggleListener = listener;
    }

    public void setOnParentToggleListener(OnParentToggleListener listener) {
        parentToggleListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The shape is resized to the full width and the strip height before the bounds are set;
        // for a height of 40 px and indicatorHeight 3.5 px the top is (int) 36.5 = 36.
        indicatorShape.resize(getWidth(), indicatorHeight);

        indicatorDrawable.setBounds(0, (int) (getHeight() - indicatorHeight), getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The strip is painted after the background and before the children, and only while the
        // button is checked.
        super.onDraw(canvas);

        if (checked) {
            indicatorDrawable.draw(canvas);
        }
    }

    public interface OnToggleListener {

        void onToggle(boolean checked);
    }
}
