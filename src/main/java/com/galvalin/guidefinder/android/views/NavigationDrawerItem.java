/*
 * Builds one horizontal navigation drawer row, with an icon and a label from XML attributes over
 * the theme's selectable item background.
 */
package com.galvalin.guidefinder.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;


public class NavigationDrawerItem extends LinearLayout {
	private ImageView icon;
	private TextView text;
	
	public NavigationDrawerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.HORIZONTAL);
		TypedValue outValue = new TypedValue();
		// Resolves the theme attribute to a drawable resource id, following references because of
		// the true flag, so the row shows the theme's press feedback.
		context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
		this.setBackgroundResource(outValue.resourceId);

		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.NavigationDrawerItem);
		// A missing icon attribute gives a null drawable, which leaves the ImageView empty.
		Drawable iconDrawable = values.getDrawable(R.styleable.NavigationDrawerItem_navigationDrawerItem_icon);
		String text = values.getString(R.styleable.NavigationDrawerItem_navigationDrawerItem_text);
	    values.recycle();
	    
	    // Init item elements
	    View view = LayoutInflater.from(context).inflate(R.layout.navigation_drawer_item, this, true);
		icon = (ImageView) view.findViewById(R.id.ivIcon);
		this.text = (TextView) view.findViewById(R.id.tvText);

		icon.setImageDrawable(iconDrawable);
		this.text.setText(text);
	}
}
