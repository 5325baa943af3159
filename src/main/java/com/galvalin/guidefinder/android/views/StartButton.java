/*
 * Stacks two centered lines of text on a shared button background, taking the initial text from
 * two XML attributes, and setText1 and setText2 replace them later. A missing attribute gives null
 * from getString, so that line starts empty.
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


public class StartButton extends LinearLayout {
	private TextView text1View;
	private TextView text2View;

	public StartButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	    setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    // The same background resource that StartIconButton uses.
	    setBackgroundResource(R.drawable.background_gfbutton);
		
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.StartButton);
		String text1 = values.getString(R.styleable.StartButton_startButton_text1);
		String text2 = values.getString(R.styleable.StartButton_startButton_text2);
	    values.recycle();
	    
	    // Init button elements
	    View view = LayoutInflater.from(context).inflate(R.layout.button_start, this, true);
		text1View = (TextView) view.findViewById(R.id.tvText1);
		text2View = (TextView) view.findViewById(R.id.tvText2);

		text1View.setText(text1);
		text2View.setText(text2);
	}
	
	public void setText1(String text) {
		text1View.setText(text);
	}
	
	public void setText2(String text) {
		text2View.setText(text);
	}
}
