/*
 * Horizontal, centred button whose two labels show an info text and a places text taken from XML
 * attributes. setInfo and setPlaces change them later.
 */
package com.galvalin.guidefinder.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;


public class DoubleTextViewButtonHorizontal extends LinearLayout {

    private TextView text1View, text2View;

    public DoubleTextViewButtonHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        setBackgroundResource(R.drawable.background_button_event_triple_imageview);
        setGravity(Gravity.CENTER);

        // extracting attrs

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoubleTextViewButtonHorizontal);

        String info = a.getString(R.styleable.DoubleTextViewButtonHorizontal_doubleTextViewButtonHorizontal_info);
        String places = a.getString(R.styleable.DoubleTextViewButtonHorizontal_doubleTextViewButtonHorizontal_places);

        a.recycle();

        // inflating using base layout

        View view = LayoutInflater.from(context).inflate(R.layout.button_double_textview_horizontal, this, true);

        text1View = (TextView)view.findViewById(R.id.tvText1);
        text2View = (TextView)view.findViewById(R.id.tvText2);

        // setting adopted attr values

        text1View.setText(info);
        text2View.setText(places);

        // Clickability is copied once from the enabled flag at construction, which is true unless
        // it was changed before this point.
        this.setClickable(isEnabled());
    }

    /**
     * Only delegates to the superclass, so enabling or disabling later leaves the clickable flag
     * from the constructor as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setInfo(String info) {
        this.text1View.setText(info);
    }

    public void setPlaces(String places) {
        this.text2View.setText(places);
    }
}
