/*
 * Shows a caption, a start date, a second caption and an end date in one black horizontal row, and
 * lets the user pick either date with a DatePickerDialog. Tapping a date view seeds the dialog
 * from startDate or endDate, falling back to midnight today. The matching OnDateSetListener then
 * checks the choice, stores it, rewrites the date texts through refreshDates and notifies the
 * OnValueChangedListener. The pickers keep the start no earlier than today and the end no earlier
 * than the start, while setDates writes both dates without checks. The text setters and getters
 * work on the shown strings only and never touch the stored dates.
 */
package com.galvalin.guidefinder.android.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalin.guidefinder.android.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class FromToDateTextViewButton extends LinearLayout {
	private TextView text1View;
	private TextView dateFromView;
	private TextView text3View;
	private TextView dateToView;
	
	/**
	 * Optional; while null, accepted picks are applied without any notification.
	 */
	private OnValueChangedListener valueChangedListener;
	
	/**
	 * Null until a tap seeds it with today, a pick is accepted or setDates runs; a tap alone
	 * stores today without changing the shown text.
	 */
	private DateTime startDate;
	private DateTime endDate;

	private DateTimeFormatter dateFormat;

	public FromToDateTextViewButton(final Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    setOrientation(LinearLayout.HORIZONTAL);
	    setBackgroundColor(Color.BLACK);
	    setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
 
		// Renders a two-digit day, a dot, a two-digit month, a dot and a four-digit year; day 5 of
		// month 3 comes out as 05.03 followed by the year.
		dateFormat = new DateTimeFormatterBuilder().appendDayOfMonth(2).appendLiteral(".").appendMonthOfYear(2).appendLiteral(".").appendYear(4, 4).toFormatter();

	    // An attribute left out of the XML yields null; recycle must come after all four reads.
	    TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.FromToDateTextViewButton);
	    String text1 = values.getString(R.styleable.FromToDateTextViewButton_fromToDateTextViewButton_text1);
	    String date1 = values.getString(R.styleable.FromToDateTextViewButton_fromToDateTextViewButton_date1);
	    String text3 = values.getString(R.styleable.FromToDateTextViewButton_fromToDateTextViewButton_text3);
	    String date2 = values.getString(R.styleable.FromToDateTextViewButton_fromToDateTextViewButton_date2);
	    values.recycle();
	    
	    View view = LayoutInflater.from(context).inflate(R.layout.button_from_to_date_textview, this, true);
		text1View = (TextView) view.findViewById(R.id.tvText1);
		dateFromView = (TextView) view.findViewById(R.id.tvText2);
		text3View = (TextView) view.findViewById(R.id.tvText3);
		dateToView = (TextView) view.findViewById(R.id.tvText4);
 
		// The XML date strings are shown as given and are not parsed, so startDate and endDate
		// stay null until a tap, a pick or setDates.
		text1View.setText(text1);
		dateFromView.setText(date1);
		text3View.setText(text3);
		dateToView.setText(date2);
		
	    dateFromView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Today stays stored even if the dialog is cancelled, so a later end-date pick is
				// checked against it while the shown start text is unchanged.
				if (startDate == null) {
					startDate = getToday();
				}
				
				// DatePickerDialog counts months from 0 and Joda from 1, hence the minus one; the
				// listener adds it back.
				new DatePickerDialog(context, startDateListener, startDate.getYear(), startDate.getMonthOfYear() - 1, startDate.getDayOfMonth()).show();
			}
		});
	    
		dateToView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (endDate == null) {
					endDate = getToday();
				}
				
				new DatePickerDialog(context, endDateListener, endDate.getYear(), endDate.getMonthOfYear() - 1, endDate.getDayOfMonth()).show();
			}
		});

	    // Copies this layout's own clickable flag onto the date views, overriding the clickable
	    // state setOnClickListener gave them, so the pickers open only when this view is declared
	    // clickable.
	    dateToView.setClickable(isClickable());
	    dateFromView.setClickable(isClickable());
	}
	
	public void setOnValueChangedListener(OnValueChangedListener listener) {
		valueChangedListener = listener;
	}
	
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {
			// Midnight in the default time zone, matching getToday so that a pick of today
			// compares equal; March arrives as month 2 and becomes 3.
			DateTime selectedDate = new DateTime(year, month + 1, day, 0, 0);
			
			// A result of -1 means the pick is before today's midnight; today itself is accepted,
			// and a rejected pick stores nothing and notifies no one.
			if (selectedDate.compareTo(getToday()) == -1) {
				// Display alert - event must not start in the past
				Toast.makeText(getContext(), R.string.event_start_date_invalid, Toast.LENGTH_SHORT).show();
			} else {
				// Pulls the end date up to the new start when it is unset or earlier, so after
				// this branch endDate is never before startDate.
				if (endDate == null) {
					endDate = selectedDate;
				} else if (endDate.compareTo(selectedDate) == -1) {
					endDate = selectedDate;
				}
				
				startDate = selectedDate;
				refreshDates();
				
				if (valueChangedListener != null) {
					valueChangedListener.onValueChanged();
				}
			}
		}
	};
	
	/**
	 * Today's date with the time cut to midnight, so comparisons with picker dates ignore the time
	 * of day.
	 */
	private DateTime getToday() {
		DateTime now = DateTime.now();
		return new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0);
	}
	
	/**
	 * A null date leaves its text as it is rather than clearing it.
	 */
	private void refreshDates() {
		if (startDate != null) {
			setDateFrom(startDate.toString(dateFormat));
		}

		if (endDate != null) {
			setDateTo(endDate.toString(dateFormat));
		}
	}

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {
			DateTime selectedDate = new DateTime(year, month + 1, day, 0, 0);
			
			// With no start date yet, any end date is accepted, even one in the past; an end equal
			// to the start also passes.
			if (startDate != null && selectedDate.compareTo(startDate) == -1) {
				// Display alert - end date must not precede start date
				Toast.makeText(getContext(), R.string.event_end_date_invalid, Toast.LENGTH_SHORT).show();
			} else {
				endDate = selectedDate;
				refreshDates();
				
				if (valueChangedListener != null) {
					valueChangedListener.onValueChanged();
				}
			}
		}
	};
	
	public interface OnValueChangedListener {
		public void onValueChanged();
	}
	
	/**
	 * Stores both dates without the picker checks and calls no listener; a null argument keeps
	 * that date's old text.
	 */
	public void setDates(DateTime date1, DateTime date2) {
		startDate = date1;
		endDate = date2;
		
		refreshDates();
	}
	
	public void setText1(String text) {
		text1View.setText(text);
	}
	
	/**
	 * Changes only the shown text; startDate is not updated, so the next tap still opens the
	 * picker on the stored date.
	 */
	public void setDateFrom(String text) {
		dateFromView.setText(text);
	}
	
	public void setText3(String text) {
		text3View.setText(text);
	}
	
	public void setDateTo(String text) {
		dateToView.setText(text);
	}
	
	public String getText1() {
		return text1View.getText().toString();
	}
	
	public String getDateFrom() {
		return dateFromView.getText().toString();
	}

	public String getText3() {
		return text3View.getText().toString();
	}
	
	public String getDateTo() {
		return dateToView.getText().toString();
	}
	
}
