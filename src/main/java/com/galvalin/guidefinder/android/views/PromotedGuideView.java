/*
 * Shows a promoted guide as a round avatar above a name and opens that guide's profile when the
 * avatar is tapped. setGuideId supplies the id sent with the Intent, and setName sets the caption.
 * setIcon takes the avatar URL, which Picasso loads, resizes and masks into the icon.
 */
package com.galvalin.guidefinder.android.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;

import unnamed.AvatarBitmaps;
import com.squareup.picasso.Picasso;
import unnamed.ImageLoader.ImageType;
import com.squareup.picasso.Transformation;

public class PromotedGuideView extends LinearLayout {
	private ImageView icon;
	private TextView name;
	
	/**
	 * Read when the icon is tapped, not at construction, so it can be set after the view is built;
	 * if it is never set, the extra carries null.
	 */
	private String guideId;
	
	public void setGuideId(String guideId) {
		this.guideId = guideId;
	}
	
	public PromotedGuideView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    // Plain pixels, not density-scaled units, applied on all four sides.
	    int sideMargin = 8;
	    setPadding(sideMargin, sideMargin, sideMargin, sideMargin);
	    
	    // Init view elements
	    View view = LayoutInflater.from(context).inflate(R.layout.view_promoted_guide, this, true);
		icon = (ImageView) view.findViewById(R.id.nivIcon);
		name = (TextView) view.findViewById(R.id.tvName);

		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, GuideProfileActivity.class);
				i.putExtra("extra_guide_id", guideId);
				
				// Shared-element transitions exist from Lollipop on, and older devices get slide
				// animations instead. Both branches cast context to Activity, so this view must be
				// created with an Activity context.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				    // Gives the whole view, not only the icon, the transition name guideImage, the
				    // same name passed to makeSceneTransitionAnimation below.
				    setTransitionName("guideImage");
					ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity)context, PromotedGuideView.this, "guideImage");
					context.startActivity(i, options.toBundle());
				} else {
					context.startActivity(i);
			    	((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			}
		});
	}
	
	public void setName(String text) {
		name.setText(text);
	}
	
	/**
	 * Resizes the image to the icon_guide_small dimension on both sides before masking; the
	 * default avatar shows while loading and again if the load fails.
	 */
	public void setIcon(String url) {
		Picasso.with(getContext()).load(url)
                .resize((int) getContext().getResources().getDimension(R.dimen.icon_guide_small), (int) getContext().getResources().getDimension(R.dimen.icon_guide_small))
                .transform(new Transformation() {
					@Override
					public Bitmap transform(Bitmap source) {
						return AvatarBitmaps.maskAvatar(getContext(), source, ImageType.CIRCULAR_GUIDE);
					}

					@Override
					public String key() {
						// Picasso includes this key in its cache key, so the masked result is
						// cached apart from an unmasked load of the same URL.
						return "mask";
					}
				})
				.placeholder(R.drawable.default_guideavatar_circle)
				.error(R.drawable.default_guideavatar_circle)
				.into(icon);
	}
}
