/*
 * Inflates an icon and a caption inside a RelativeLayout, fills both from XML attributes and
 * offers setters to replace either one later.
 */
package com.galvalin.guidefinder.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;


public class GuideProfileButton extends RelativeLayout {
	private ImageView icon;
	private TextView text;
	
	public GuideProfileButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	    
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.GuideProfileButton);
		String text = values.getString(R.styleable.GuideProfileButton_guideProfileButton_text);
		// Falls back to resource id 0 when the icon attribute is missing, and that id is passed to
		// setImageResource as is.
		int iconId = values.getResourceId(R.styleable.GuideProfileButton_guideProfileButton_icon, 0);
	    // Both values are read before recycle releases the TypedArray.
	    values.recycle();
	    
	    // Init button elements
	    View view = LayoutInflater.from(context).inflate(R.layout.button_guideprofile, this, true);
		icon = (ImageView) view.findViewById(R.id.ivIcon);
		this.text = (TextView) view.findViewById(R.id.tvText);

		icon.setImageResource(iconId);
		this.text.setText(text);
	}
	
	public void setImageResource(int resId) {
		icon.setImageResource(resId);
	}
	
	public void setText(String text) {
		this.text.setText(text);
	}
}
