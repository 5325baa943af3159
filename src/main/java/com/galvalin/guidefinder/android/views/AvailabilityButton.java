/*
 * Clickable row with three labels (a title, an availability text and a subtitle), first filled
 * from XML attributes. Callers can set each label and colour directly, or call setState. setState
 * stores an AvailabilityState and rewrites the availability text and colour and the subtitle text
 * and colour to a preset for that state. The title is never touched by setState.
 */
package com.galvalin.guidefinder.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;

import android.support.v4.content.ContextCompat;

/**
 * Custom view for showing an availability button
 */
public class AvailabilityButton extends RelativeLayout {

    public enum AvailabilityState {
        Available,
        NotAvailable,
        PartlyAvailable,
        Unknown
    }

    /**
     * Null until setState is first called, so getState returns null for a button whose state was
     * never set.
     */
    private AvailabilityState state;

    private TextView titleView, availabilityView, subtitleView;

	public AvailabilityButton(Context context, AttributeSet attrs) {
		super(context, attrs);

        setClickable(true);

		// extracting attrs

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvailabilityButton);

		String title = a.getString(R.styleable.AvailabilityButton_availabilityButton_title);
        String availability = a.getString(R.styleable.AvailabilityButton_availabilityButton_availability);
        String subtitle = a.getString(R.styleable.AvailabilityButton_availabilityButton_subtitle);

		a.recycle();

        // inflating using inner layout

        View view = LayoutInflater.from(context).inflate(R.layout.button_availability, this, true);

        titleView = (TextView)view.findViewById(R.id.tvTitle);
        availabilityView = (TextView)view.findViewById(R.id.tvAvailability);
        subtitleView = (TextView)view.findViewById(R.id.tvSubtitle);

        // set properties

        titleView.setText(title);
        // Absent attributes give null strings here, which leave the labels empty.
        availabilityView.setText(availability);
        subtitleView.setText(subtitle);
	}

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setAvailabilityText(String text) {
        availabilityView.setText(text);
    }

    public void setSubtitle(String text) {
        subtitleView.setText(text);
    }

    public void setAvailabilityColor(int color) {
        availabilityView.setTextColor(color);
    }

    public void setSubtitleColor(int color) {
        subtitleView.setTextColor(color);
    }

    /**
     * Setting a state overwrites any text or colour given earlier through setSubtitle,
     * setAvailabilityText or the colour setters, because refreshAppearance replaces all four
     * values.
     */
    public void setState(AvailabilityState state) {
        this.state = state;
        refreshAppearance();
    }

    public AvailabilityState getState() {
        return state;
    }

    /**
     * Every case writes the same start-booking subtitle. The cases differ in subtitle colour (blue
     * for Available and Unknown, gray for NotAvailable and PartlyAvailable), in the availability
     * string and in the availability colour. PartlyAvailable reuses the unknown colour rather than
     * having its own.
     */
    private void refreshAppearance() {
        switch (state) {
            case Available:
                setSubtitle(getResources().getString(R.string.gp_preview_start_booking));
                setSubtitleColor(ContextCompat.getColor(getContext(), R.color.blue));
                setAvailabilityText(getResources().getString(R.string.gp_preview_available));
                setAvailabilityColor(ContextCompat.getColor(getContext(), R.color.available));
                break;
            case Unknown:
                setSubtitle(getResources().getString(R.string.gp_preview_start_booking));
                setSubtitleColor(ContextCompat.getColor(getContext(), R.color.blue));
                setAvailabilityText(getResources().getString(R.string.gp_preview_unknown));
                setAvailabilityColor(ContextCompat.getColor(getContext(), R.color.unknown));
                break;
            case NotAvailable:
                setSubtitle(getResources().getString(R.string.gp_preview_start_booking));
                setSubtitleColor(ContextCompat.getColor(getContext(), R.color.gray));
                setAvailabilityText(getResources().getString(R.string.gp_preview_not_available));
                setAvailabilityColor(ContextCompat.getColor(getContext(), R.color.not_available));
                break;
            case PartlyAvailable:
                setSubtitle(getResources().getString(R.string.gp_preview_start_booking));
                setSubtitleColor(ContextCompat.getColor(getContext(), R.color.gray));
                setAvailabilityText(getResources().getString(R.string.gp_preview_partly_available));
                setAvailabilityColor(ContextCompat.getColor(getContext(), R.color.unknown));
                break;
        }
    }
}
