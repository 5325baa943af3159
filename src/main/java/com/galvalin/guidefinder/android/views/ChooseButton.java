/*
 * Button with a text label and a row of up to three activity icons. setActualActivities stores a
 * SportActivity list and decides what shows: an empty list hides the icon row, and one to three
 * entries each load their icon URL through Picasso into the matching slot while unused slots are
 * hidden. Icon loading uses a placeholder, a square resize and a per-type fallback icon keyed by
 * each activity's id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.GFApplication;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.SportActivity;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;

/**
 * Choose button implementation.
 * Able to show up to 3 small preview images.
 */
public class ChooseButton extends RelativeLayout {

    private TextView textView;
    private ImageView image1View, image2View, image3View;

    private LinearLayout imageModeLayout;

    /**
     * Starts as an empty list, so getActivities does not return null before the first
     * setActualActivities call. After that call it holds the caller's list itself.
     */
    private List<SportActivity> activities;

	public ChooseButton(Context context, AttributeSet attrs) {
		super(context, attrs);

        // fetch attributes

        activities = new ArrayList<SportActivity>();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChooseButton);

        String text = a.getString(R.styleable.ChooseButton_chooseButton_text);

        a.recycle();

        // inflate inner layout

        View view = LayoutInflater.from(context).inflate(R.layout.button_choose, this, true);

        textView = (TextView)view.findViewById(R.id.tvText);
        textView.setText(text);

        image1View = (ImageView) view.findViewById(R.id.ivImage1);
        image2View = (ImageView) view.findViewById(R.id.ivImage2);
        image3View = (ImageView) view.findViewById(R.id.ivImage3);

        imageModeLayout = (LinearLayout) view.findViewById(R.id.layout_image_mode);
	}

    public void setActualActivities(List<SportActivity> activities) {
        this.activities = activities;

        // Example: with two activities the icon row becomes visible, slots 1 and 2 load activities
        // 0 and 1, and slot 3 is hidden.
        int size = activities.size();

        // choosing imageMode or textMode (when text displayed instead of image)
        if (size == 0) {
            // With no activities the whole icon row is removed from the layout, leaving only the
            // text visible.
            hideImageMode();
        } else {
            showImageMode();
        }

        // Slot 1 has no hide method, so it is only ever made visible; the row-level hide covers
        // the empty case.
        if (size == 1) {
            // Each activity's getId value is passed as the type id that picks its fallback icon.
            loadImage1(activities.get(0).getId(), activities.get(0).getIconImage());
            showImage1();
            hideImage2();
            hideImage3();
        } else if (size == 2) {
            loadImage1(activities.get(0).getId(), activities.get(0).getIconImage());
            loadImage2(activities.get(1).getId(), activities.get(1).getIconImage());
            showImage1();
            showImage2();
            hideImage3();
        } else if (size == 3) {
            loadImage1(activities.get(0).getId(), activities.get(0).getIconImage());
            loadImage2(activities.get(1).getId(), activities.get(1).getIconImage());
            loadImage3(activities.get(2).getId(), activities.get(2).getIconImage());
            showImage1();
            showImage2();
            showImage3();
        }

    }

    public List<SportActivity> getActivities() {
        return activities;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Shows the default activity drawable while loading, and the drawable from
     * GFApplication.getActivityIcon for the type id if the URL fails. The image is resized to a
     * square of activity_element_icon_size. loadImage2 and loadImage3 repeat this for the other
     * two slots.
     */
    public void loadImage1(long activityTypeId, String url) {
        Picasso.with(getContext())
                .load(url)
                .resize( (int)getResources().getDimension(R.dimen.activity_element_icon_size), (int)getResources().getDimension(R.dimen.activity_element_icon_size) )
                .placeholder(R.drawable.icon_activity_default)
                .error(GFApplication.getActivityIcon(activityTypeId))
                .into(image1View);
    }

    public void loadImage2(long activityTypeId, String url) {
        Picasso.with(getContext())
                .load(url)
                .resize( (int)getResources().getDimension(R.dimen.activity_element_icon_size), (int)getResources().getDimension(R.dimen.activity_element_icon_size) )
                .placeholder(R.drawable.icon_activity_default)
                .error(GFApplication.getActivityIcon(activityTypeId))
                .into(image2View);
    }

    public void loadImage3(long activityTypeId, String url) {
        Picasso.with(getContext())
                .load(url)
                .resize( (int)getResources().getDimension(R.dimen.activity_element_icon_size), (int)getResources().getDimension(R.dimen.activity_element_icon_size) )
                .placeholder(R.drawable.icon_activity_default)
                .error(GFApplication.getActivityIcon(activityTypeId))
                .into(image3View);
    }

    // setters for image mode

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Returns the label's current text as a String, which may differ from the attribute value it
     * started with.
     */
    public String getText() {
        return textView.getText().toString();
    }

    public void showImageMode() {
        // Turns on the icon row only; which slots inside it are visible is set separately by the
        // per-image show and hide methods.
        imageModeLayout.setVisibility(VISIBLE);
    }

    public void hideImageMode() {
        imageModeLayout.setVisibility(GONE);
    }

    public void showImage1() {
        image1View.setVisibility(VISIBLE);
    }

    public void showImage2() {
        image2View.setVisibility(VISIBLE);
    }

    public void showImage3() {
        image3View.setVisibility(VISIBLE);
    }

    public void hideImage2() {
        image2View.setVisibility(GONE);
    }

    public void hideImage3() {
        image3View.setVisibility(GONE);
    }

    /**
     * These set a slot's image directly without changing its visibility, so callers also use the
     * matching show method for the image to appear.
     */
    public void setImage1(Drawable source) {
        image1View.setImageDrawable(source);
    }

    public void setImage2(Drawable source) {
        image2View.setImageDrawable(source);
    }

    public void setImage3(Drawable source) {
        image3View.setImageDrawable(source);
    }
}
