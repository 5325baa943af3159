/*
 * Shows a white-tinted icon above a caption, centered on the same background as StartButton. Both
 * values come from XML, and setters change them later.
 */
package com.galvalin.guidefinder.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;

import android.support.v4.content.ContextCompat;

public class StartIconButton extends LinearLayout {
	private ImageView icon;
	private TextView text;
	
	public StartIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	    setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    setBackgroundResource(R.drawable.background_gfbutton);
	    
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.StartIconButton);
		String text = values.getString(R.styleable.StartIconButton_startIconButton_text);
		// Resource id 0 when the icon attribute is missing.
		int iconId = values.getResourceId(R.styleable.StartIconButton_startIconButton_icon, 0);
	    values.recycle();
	    
	    // Init button elements
	    View view = LayoutInflater.from(context).inflate(R.layout.button_start_icon, this, true);
		icon = (ImageView) view.findViewById(R.id.ivIcon);
		this.text = (TextView) view.findViewById(R.id.tvText);
		
		// SRC_IN keeps the icon's shape and alpha but paints every visible pixel white. The filter
		// stays on the ImageView, so icons set later through setIcon are tinted too.
		icon.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white), PorterDuff.Mode.SRC_IN);
		icon.setImageResource(iconId);
		this.text.setText(text);
	}
	
	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}
	
	public void setText(String text) {
		this.text.setText(text);
	}
}
