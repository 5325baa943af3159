/*
 * Shows one activity as an icon above a text label. Both start values come from the
 * StartIconButton XML attributes, and callers can later swap the text or fetch the icon from a URL
 * through Picasso.
 */
package com.galvalin.guidefinder.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.GFApplication;
import com.galvalin.guidefinder.android.R;

import android.support.v4.view.ViewCompat;
import com.squareup.picasso.Picasso;

/**
 * Activity view element
 */
public class ActivityView extends LinearLayout {

	private ImageView iconView;
	private TextView textView;

	public ActivityView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(VERTICAL);

        View view = LayoutInflater.from(context).inflate(R.layout.view_activity, this, true);

        iconView = (ImageView)view.findViewById(R.id.ivIcon);
        textView = (TextView)view.findViewById(R.id.tvText);

		// The attribute set read here is StartIconButton's, so layouts give this view its text and
		// icon through the startIconButton_text and startIconButton_icon attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StartIconButton);

		String text = a.getString(R.styleable.StartIconButton_startIconButton_text);
		// A missing icon attribute yields 0, and setImageResource(0) leaves the icon view empty.
		int startIcon = a.getResourceId(R.styleable.StartIconButton_startIconButton_icon, 0);

		a.recycle();

        iconView.setImageResource(startIcon);
		textView.setText(text);
	}

	public void loadIcon(final long activityTypeId, final String url) {												// Loads and sets icon-image. If failed, show local activity icon instead

		// The default activity drawable shows while loading. On failure the drawable from
		// GFApplication.getActivityIcon for the given type id is used. The bitmap is resized to a
		// square of activity_element_icon_size on each side.
		Picasso.with(getContext())
				.load(url)
				.resize( (int)getContext().getResources().getDimension(R.dimen.activity_element_icon_size), (int)getContext().getResources().getDimension(R.dimen.activity_element_icon_size) )
				.placeholder(R.drawable.icon_activity_default)
				.error(GFApplication.getActivityIcon(activityTypeId))
				.into(iconView);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * Applies alpha to this whole layout, so the icon and the text fade along with the background.
	 */
	public void setBackgroundAlpha(float alpha) {
        ViewCompat.setAlpha(this, alpha);
	}
}
