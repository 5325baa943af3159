/*
 * Shows a caption, an optional icon and three images that act as a one-of-three selector, each
 * image having an empty and a filled drawable. A tap on an image calls setState, which stores the
 * selection in state and runs applyState. applyState shows the selected image filled and the
 * others empty, then notifies the OnStateListener. The code constructor uses the SkillLevelType
 * beginner, advanced and expert icons with the first image selected, while the XML constructor
 * resolves drawable names from attributes. Both constructors must set the six resource ids and
 * state before setUpView, which shows the images and applies the state.
 */
package com.galvalin.guidefinder.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.GFApplication;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.SportActivity;

import com.squareup.picasso.Picasso;

public class TripleImageViewButton extends LinearLayout {
	private TextView text;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView icon;
	/**
	 * Drawable resource ids for the unselected look of each image; the Filled fields hold the
	 * selected look.
	 */
	private int image1Resource;
	private int image2Resource;
	private int image3Resource;
	private int image1FilledResource;
	private int image2FilledResource;
	private int image3FilledResource;
	/**
	 * ButtonNone means no image has been filled by applyState.
	 */
	private ButtonState state;
	/**
	 * Null until setOnStateListener is called, so the applyState inside setUpView during
	 * construction notifies no one.
	 */
	private OnStateListener stateListener;
	
	public TripleImageViewButton(Context context) {
		super(context);
		image1Resource = SportActivity.SkillLevelType.BEGINNER.getIconImageResourceId(SportActivity.SkillLevelType.IconType.EMPTY_DARK);
		image2Resource = SportActivity.SkillLevelType.ADVANCED.getIconImageResourceId(SportActivity.SkillLevelType.IconType.EMPTY_DARK);
		image3Resource = SportActivity.SkillLevelType.EXPERT.getIconImageResourceId(SportActivity.SkillLevelType.IconType.EMPTY_DARK);
		image1FilledResource = SportActivity.SkillLevelType.BEGINNER.getIconImageResourceId(SportActivity.SkillLevelType.IconType.FILLED_DARK);
		image2FilledResource = SportActivity.SkillLevelType.ADVANCED.getIconImageResourceId(SportActivity.SkillLevelType.IconType.FILLED_DARK);
		image3FilledResource = SportActivity.SkillLevelType.EXPERT.getIconImageResourceId(SportActivity.SkillLevelType.IconType.FILLED_DARK);
		// This constructor reads no XML, so the text color and icon visibility keep the layout's
		// defaults and image clickability is not copied from this view.
		state = ButtonState.Button1;
		setOrientation(LinearLayout.HORIZONTAL);
		setUpView(context);
	}
	
	public TripleImageViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	    
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TripleImageViewButton);
		String textProp = values.getString(R.styleable.TripleImageViewButton_tripleImageViewButton_text);
		String image1Prop = values.getString(R.styleable.TripleImageViewButton_tripleImageViewButton_image1);
		String image2Prop = values.getString(R.styleable.TripleImageViewButton_tripleImageViewButton_image2);
		String image3Prop = values.getString(R.styleable.TripleImageViewButton_tripleImageViewButton_image3);
		String image1FilledProp = values.getString(R.styleable.TripleImageViewButton_tripleImageViewButton_image1Filled);
		String image2FilledProp = values.getString(R.styleable.TripleImageViewButton_tripleImageViewButton_image2Filled);
		String image3FilledProp = values.getString(R.styleable.TripleImageViewButton_tripleImageViewButton_image3Filled);
		int iconId = values.getResourceId(R.styleable.TripleImageViewButton_tripleImageViewButton_icon, 0);
		// Read as a resource id, so the attribute must reference a color resource;
		// white_transparent is the default.
		int textColor = values.getResourceId(R.styleable.TripleImageViewButton_tripleImageViewButton_textColor, R.color.white_transparent);
		// Values 1, 2 and 3 select the matching image; the default 0 and any other number give
		// ButtonNone, which leaves all three images empty.
		int initialStateValue = values.getInteger(R.styleable.TripleImageViewButton_tripleImageViewButton_initialState, 0);
		switch (initialStateValue) {
		case 1: state = ButtonState.Button1; break;
		case 2: state = ButtonState.Button2; break;
		case 3: state = ButtonState.Button3; break;
		default: state = ButtonState.ButtonNone; break;
		}
		// Turns drawable names from the attributes into resource ids; getIdentifier returns 0 when
		// no drawable has that name.
		image1Resource = getResources().getIdentifier(image1Prop, "drawable", context.getPackageName());
		image2Resource = getResources().getIdentifier(image2Prop, "drawable", context.getPackageName());
		image3Resource = getResources().getIdentifier(image3Prop, "drawable", context.getPackageName());
		image1FilledResource = getResources().getIdentifier(image1FilledProp, "drawable", context.getPackageName());
		image2FilledResource = getResources().getIdentifier(image2FilledProp, "drawable", context.getPackageName());
		image3FilledResource = getResources().getIdentifier(image3FilledProp, "drawable", context.getPackageName());
	    values.recycle();
	    
	    setUpView(context);
	    
		text.setText(textProp);
		text.setTextColor(getResources().getColor(textColor));
		// An icon id of 0 means the attribute was absent, so the icon is taken out of the layout.
		if (iconId == 0) {
			icon.setVisibility(View.GONE);			
		} else {
			icon.setVisibility(View.VISIBLE);			
			icon.setImageResource(iconId);
		}
	    // Copies this view's clickable flag onto the images, overriding the clickable state their
	    // click listeners gave them, so taps select only when the view is declared clickable;
	    // setClicklingEnabled can change this later.
	    image1.setClickable(isClickable());
	    image2.setClickable(isClickable());
	    image3.setClickable(isClickable());
	}
	
	private void setUpView(Context context) {
	    View view = LayoutInflater.from(context).inflate(R.layout.button_triple_imageview, this, true);
		text = (TextView) view.findViewById(R.id.tvText);
	    image1 = (ImageView) view.findViewById(R.id.ivImage1);
	    image2 = (ImageView) view.findViewById(R.id.ivImage2);
	    image3 = (ImageView) view.findViewById(R.id.ivImage3);
	    // Empty drawables come first; applyState then fills the selected one, and with ButtonNone
	    // nothing is filled.
	    image1.setImageResource(image1Resource);
	    image2.setImageResource(image2Resource);
	    image3.setImageResource(image3Resource);
	    icon = (ImageView) view.findViewById(R.id.ivIcon);
	    
	    image1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(ButtonState.Button1);
				
			}
		});
	    
	    image2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(ButtonState.Button2);
				
			}
		});
	    
	    image3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(ButtonState.Button3);
				
			}
		});
	    
	    applyState();
	}

	public enum ButtonState {
		ButtonNone,
		Button1,
		Button2,
		Button3
	}
	
	/**
	 * Only swaps drawables: state is unchanged and no listener is called, so the next applyState
	 * can overwrite this.
	 */
	public void showState1() {
		image1.setImageResource(image1FilledResource);
	    image2.setImageResource(image2Resource);
	    image3.setImageResource(image3Resource);
	}

	public void showState2() {
		image1.setImageResource(image1Resource);
	    image2.setImageResource(image2FilledResource);
	    image3.setImageResource(image3Resource);
	}
	
	public void showState3() {
		image1.setImageResource(image1Resource);
	    image2.setImageResource(image2Resource);
	    image3.setImageResource(image3FilledResource);
	}
	
	/**
	 * Notifies the listener on every call, even when the state is unchanged, so tapping the
	 * selected image again reports it again.
	 */
	public void setState(ButtonState state) {
		this.state = state;
		applyState();
	}
	
	public ButtonState getState() {
		return state;
	}
	
	public void setClicklingEnabled(boolean isEnabled) {
	    image1.setClickable(isEnabled);
	    image2.setClickable(isEnabled);
	    image3.setClickable(isEnabled);
	}
	
	/**
	 * ButtonNone has no case, so it leaves the current images as they are; a switch from Button2
	 * to ButtonNone keeps image 2 filled on screen.
	 */
	private void applyState() {
		// Change the images
		switch (state) {
		case Button1:
			showState1();
			break;
		case Button2:
			showState2();
			break;
		case Button3:
			showState3();
			break;
		default:
			break;
		}
		
		if (stateListener != null) {
			stateListener.onStateChanged(state, TripleImageViewButton.this);
		}
	}
	
	public void setText(String text) {
		this.text.setText(text);
	}
	
	/**
	 * Expects a color value, not a resource id as the XML attribute does.
	 */
	public void setTextColor(int color) {
		this.text.setTextColor(color);
	}
	
	/**
	 * Shows the icon even if the XML hid it. activityId is used only to pick the error drawable
	 * from GFApplication.getActivityIcon, and icon_activity_default shows while loading. The image
	 * is resized to activity_element_icon_size on both sides.
	 */
	public void setActivityIcon(long activityId, String url) {
		icon.setVisibility(VISIBLE);

		Picasso.with(getContext()).load(url)
                .resize((int)getContext().getResources().getDimension(R.dimen.activity_element_icon_size), (int)getContext().getResources().getDimension(R.dimen.activity_element_icon_size))
				.placeholder(R.drawable.icon_activity_default)
				.error(GFApplication.getActivityIcon(activityId))
				.into(icon);
    }
	
	public interface OnStateListener {
		public abstract void onStateChanged(ButtonState newState, View button);
	}
	
	public void setOnStateListener(OnStateListener stateListener) {
		this.stateListener = stateListener;
	}
	
	/**
	 * Sets the drawable directly; the next applyState, from a tap or setState, replaces it with
	 * the stored resource ids.
	 */
	public void setImage1(Drawable d) {
		image1.setImageDrawable(d);
	}
	
	public void setImage2(Drawable d) {
		image2.setImageDrawable(d);
	}
	
	public void setImage3(Drawable d) {
		image3.setImageDrawable(d);
	}
}
