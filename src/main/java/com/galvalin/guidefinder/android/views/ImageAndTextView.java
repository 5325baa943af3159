/*
 * Shows a user avatar above an optional caption and reports taps on the avatar. bind hands the
 * image and its ImageType to the ImageLoader built in setUpView, which loads into the icon, and
 * sets the caption. setEventRelatedUser supplies the user that a tap on the icon passes to the
 * OnProfileClickListener.
 */
package com.galvalin.guidefinder.android.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.ImageViewWrapper;
import com.galvalin.guidefinder.android.models.UserView;

import unnamed.ImageLoader;
import unnamed.ImageLoader.ImageType;
import unnamed.OnProfileClickListener;

public class ImageAndTextView extends LinearLayout {
	private ImageView icon;
	private TextView text;
	
	private UserView eventRelatedUser;
    private ImageLoader avatarLoader;
    
	private OnProfileClickListener profileClickListener;

	public OnProfileClickListener getListener() {
		return profileClickListener;
	}

	public void setOnProfileClickListener(OnProfileClickListener listener) {
		this.profileClickListener = listener;
	}
	
	public ImageAndTextView(Context context) {
		super(context);
		setUpView(context);
	}
	
	public ImageAndTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpView(context);
	}
	
	/**
	 * Shared by both constructors; it creates avatarLoader and finds the child views, so
	 * everything else in the class depends on it having run.
	 */
	private void setUpView(Context context) {
		    this.setOrientation(LinearLayout.VERTICAL);

		    // Init button elements
		    View view = LayoutInflater.from(context).inflate(R.layout.view_image_text, this, true);
			icon = (ImageView) view.findViewById(R.id.ivIcon);
			text = (TextView) view.findViewById(R.id.tvText);
			
		    // Ties the loader to this icon and gives it the event_avatar_size dimension for both
		    // sides, truncated from float to whole pixels.
		    avatarLoader = new ImageLoader(getContext(), (int)getResources().getDimension(R.dimen.event_avatar_size), (int)getResources().getDimension(R.dimen.event_avatar_size), icon, true);
			
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener a tap does nothing; if no user was set, the listener
					// receives null.
					if (ImageAndTextView.this.profileClickListener != null) {
						ImageAndTextView.this.profileClickListener.onProfileClick(eventRelatedUser);
					}
				}
			});
	}
	
	public void setEventRelatedUser(UserView user) {
		eventRelatedUser = user;
	}
	
	public UserView getEventRelatedUser() {
		return eventRelatedUser;
	}
	
	public void bind(ImageViewWrapper image, String value, ImageType imageType) {
		avatarLoader.setImageType(imageType);
		avatarLoader.setImageWrapper(image);
		avatarLoader.load();
		
		text.setText(value);
		
		// TextUtils.isEmpty is true for null as well as for an empty string, so a missing value
		// takes the caption out of the layout instead of leaving a blank gap.
		if (TextUtils.isEmpty(value)) {
			text.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.VISIBLE);
		}
	}
}
