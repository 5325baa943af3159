/*
 * A compound view that inflates a title-and-icon layout into itself and shows a checked or
 * unchecked look read from XML attributes. Every visual change goes through refresh, which picks
 * one of two palette colors from the checked flag, applies it to the title, enables or disables
 * the view, and rebuilds the icon bitmap from the stored resource id. setChecked and
 * setImageResource store their value and then call refresh; setTitle changes only the text.
 */
package com.galvalin.guidefinder.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;

import unnamed.AvatarBitmaps;
import android.support.v4.content.ContextCompat;
import unnamed.ImageLoader;

public class ValueAddedPromotionButton extends LinearLayout {

    /**
     * Index 0 is the checked color and index 1 the unchecked one; refresh picks between them with
     * the checked flag.
     */
    private static final int[] colors = { R.color.blue, R.color.gray_light };

    private TextView titleView;
    private ImageView iconView;

    private boolean checked;
    private int iconResId;

    public ValueAddedPromotionButton(Context context) {
        super(context);
        init(context, null);
    }

    public ValueAddedPromotionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ValueAddedPromotionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ValueAddedPromotionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValueAddedPromotionButton);

        String title = a.getString(R.styleable.ValueAddedPromotionButton_valueAddedPromotionButton_title);
        // When the attribute is absent the button starts checked and falls back to the
        // accommodation icon.
        boolean checked = a.getBoolean(R.styleable.ValueAddedPromotionButton_valueAddedPromotionButton_checked, true);
        int iconResId = a.getResourceId(R.styleable.ValueAddedPromotionButton_valueAddedPromotionButton_icon,
                R.drawable.icon_activity_accommodation);

        // All reads happen before recycle; the values wait in locals until the child views exist.
        a.recycle();

        // Inflating with this as the root attaches the layout's views to this LinearLayout, so v
        // is this view and the lookups below search its new children.
        View v = LayoutInflater.from(context).inflate(R.layout.view_value_added_promotion_button, this);

        titleView = (TextView) v.findViewById(R.id.tvTitle);
        iconView = (ImageView) v.findViewById(R.id.ivIcon);

        titleView.setText(title);
        this.checked = checked;
        this.iconResId = iconResId;

        // refresh uses titleView, iconView and the two stored fields, so it can only run once all
        // four are assigned.
        refresh();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    private void refresh() {
        int color = ContextCompat.getColor(getContext(), checked ? colors[0] : colors[1]);

        titleView.setTextColor(color);

        // A disabled view does not respond to clicks, so an unchecked button ignores taps until
        // setChecked(true) is called from code.
        setEnabled(checked);

        // tinted icon on a white background, masked to a circle
        Bitmap image = BitmapFactory.decodeResource(getResources(), iconResId);
        // The same color that went to the title is passed to the tint step, so the title and icon
        // always share one color; the bitmap is decoded again on every refresh.
        image = AvatarBitmaps.tint(getContext(), image, color);
        image = AvatarBitmaps.fillBackground(getContext(), image,
                ContextCompat.getColor(getContext(), android.R.color.white));
        image = AvatarBitmaps.maskAvatar(getContext(), image, ImageLoader.ImageType.CIRCULAR);

        iconView.setImageBitmap(image);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The icon is rebuilt at once with the current checked color rather than waiting for the next
     * state change.
     */
    public void setImageResource(int resId) {
        iconResId = resId;

        refresh();
    }
}
