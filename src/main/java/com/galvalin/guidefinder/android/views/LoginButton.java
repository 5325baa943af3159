/*
 * Builds a horizontal, clickable login row with an icon and a caption over a rounded background.
 * The fill color comes from XML or from setColor. In both places the background_login_button
 * drawable is loaded, mutated and its first layer recolored.
 */
package com.galvalin.guidefinder.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;

import android.support.v4.content.ContextCompat;

public class LoginButton extends LinearLayout {
	private View container;
	private ImageView icon;
	private TextView text;
	
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.HORIZONTAL);
		setClickable(true); // Set clickable
	    
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.LoginButton);
		String text = values.getString(R.styleable.LoginButton_loginButton_text);
		// Uses the blue color resource when the color attribute is absent.
		int color = values.getColor(R.styleable.LoginButton_loginButton_color, ContextCompat.getColor(context, R.color.blue));
	    Drawable iconDrawable = values.getDrawable(R.styleable.LoginButton_loginButton_icon);
	    values.recycle();
	    
	    // Init button elements
	    container = LayoutInflater.from(context).inflate(R.layout.button_login, this, true);
		icon = (ImageView) container.findViewById(R.id.ivIcon);
		this.text = (TextView) container.findViewById(R.id.tvText);
		
		// Set background
		container.setBackgroundResource(R.drawable.background_login_button); // Set shape
		((GradientDrawable) ((LayerDrawable) container.getBackground().mutate()).getDrawable(0)).setColor(color); // Set background color

		icon.setImageDrawable(iconDrawable);
		this.text.setText(text);
	}
	
	public void setText(String text) {
		this.text.setText(text);
	}
	
	/**
	 * Reloads the shape before recoloring, so each call starts from a fresh drawable. mutate gives
	 * this view its own copy, so the color does not reach other views that use the same resource.
	 * The casts require layer 0 of a LayerDrawable to be a GradientDrawable.
	 */
	public void setColor(int color) {
		container.setBackgroundResource(R.drawable.background_login_button); // Set shape
		((GradientDrawable) ((LayerDrawable) container.getBackground().mutate()).getDrawable(0)).setColor(color); // Set background color
	}
	
	/**
	 * Takes a Bitmap, unlike the Drawable the constructor reads from XML.
	 */
	public void setIcon(Bitmap image) {
		icon.setImageBitmap(image);
	}
}
