/*
 * Vertical, centred button with two stacked labels on a fixed search-button background. Both label
 * texts, and whether the button takes clicks, come from XML attributes. The labels can be changed
 * later through setText1 and setText2.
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


/**
 * A button with two text labels
 */
public class DoubleTextViewButton extends LinearLayout {

	private TextView text1View, text2View;

	public DoubleTextViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(VERTICAL);

		setBackgroundResource(R.drawable.background_button_search_double_textview);

		setGravity(Gravity.CENTER);

		// extracting attrs

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoubleTextViewButton);

		String text1 = a.getString(R.styleable.DoubleTextViewButton_doubleTextViewButton_text1);
		String text2 = a.getString(R.styleable.DoubleTextViewButton_doubleTextViewButton_text2);
		// Clickability defaults to true when the attribute is absent; setting it false makes the
		// button a display-only element.
		boolean isClickable = a.getBoolean(R.styleable.DoubleTextViewButton_doubleTextViewButton_clickable, true);

		a.recycle();

		// inflating using base layout

		View view = LayoutInflater.from(context).inflate(R.layout.button_double_textview, this, true);

		text1View = (TextView)view.findViewById(R.id.tvText1);
		text2View = (TextView)view.findViewById(R.id.tvText2);

		// setting adopted attr values

		text1View.setText(text1);
		text2View.setText(text2);

		// Set after inflation from the value read above, replacing whatever clickable state the
		// layout had.
		this.setClickable(isClickable);
	}

	public void setText1(String text1) {
		this.text1View.setText(text1);
	}

	public void setText2(String text2) {
		this.text2View.setText(text2);
	}
}
