/*
 * Lets a visitor pick a date range on a guide's calendar and send a booking request for it. Intent
 * extras name the guide, an optional start date to scroll to and an optional event whose bookings
 * are checked and whose dates are preselected. Each month the calendar builds loads that guide's
 * availability unless it is cached; the parsed month is cached and painted onto the calendar. A
 * single date or a range is accepted only if all its days lie in cached, available months. The
 * send button then opens the booking screen with the chosen range, or asks the user to log in
 * first.
 */
package com.galvalin.guidefinder.android.screens.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.galvalin.guidefinder.android.GFApplication;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.AvailabilityForMonthResponse;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.EventBookingItem;
import com.galvalin.guidefinder.android.screens.booking.BookingActivity;
import com.squareup.timessquare.CalendarPickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AppHelper;
import unnamed.AvailabilityLoadTask;
import unnamed.AvailabilityLoadTask.AvailabilityListener;
import unnamed.DateConverter;
import unnamed.GuideApiClient.MonthAvailabilityCallback;
import unnamed.GuideCalendarViews;
import unnamed.LoginFragment;
import unnamed.Logger;
import unnamed.RequestStatus;
import org.joda.time.DateTime;

public class GuideCalendarActivity extends CalendarActivity {
	private static final String logTag = GuideCalendarActivity.class
			.getSimpleName();

	private Toast toast;
	private DateTime startDate;
	private DateTime selectedStart;
	private DateTime selectedEnd;
	private boolean dateRangeAvailable;
	private Event event;
	private String guideId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// read before the base class sets up the calendar, which needs the guide and the start date
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			guideId = extras.getString("extra_guide_id");
			if (extras.containsKey("extra_start_date")) {
				startDate = (DateTime) getIntent().getSerializableExtra(
						"extra_start_date");
			}
			if (extras.containsKey("extra_event")) {
				event = extras.getParcelable("extra_event");
			}
		}
		super.onCreate(savedInstanceState);

		Logger.log(
				logTag,
				"Event: "
						+ (event != null ? "not null" : "null"));
		
		// Each created or accepted booking in the event is checked. The same guide gets a short
		// notice; any other guide brings up a warning whose cancel closes the screen and whose
		// continue just dismisses it.
		if (event != null) {
			for (EventBookingItem eventBookingItem : event.getBookingsView()) {
				if (eventBookingItem.getState().equals(RequestStatus.CREATED)
						|| eventBookingItem.getState().equals(RequestStatus.ACCEPTED)) {
					if (eventBookingItem.getGuideId().equals(guideId)) {
						Toast.makeText(this,
								R.string.event_guide_invite_already_in,
								Toast.LENGTH_SHORT).show();
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(this);
						dialog.setTitle(getString(R.string.dialog_title_warning));
						dialog.setMessage(getString(R.string.event_guide_already_filled));
						dialog.setPositiveButton(getString(R.string.dialog_button_continue), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						
						if (!isFinishing()) dialog.create().show();
					}
				}
			}
			// Any failure while parsing the event dates is printed and leaves nothing preselected.
			try {
				Calendar startCalendar = Calendar.getInstance();
				// Date of the start event
				Date dateStart = DateConverter.parseIsoDate(event.getDateFrom())
						.toDate();
				startCalendar.setTime(dateStart);
				// Date of the end event
				Date dateTo = DateConverter.parseIsoDate(event.getDateTo())
						.toDate();
				// Date.compareTo returns 1 only when the start is after the end, so such an event
				// is logged and not preselected; equal dates preselect a one-day range.
				if (startCalendar.getTime().compareTo(dateTo) == 1) {
					Logger.log(
							logTag,
							"Calendar start <= dateTo : " + dateStart.toString()
									+ ".." + dateTo.toString());
					} else {
						// The preselected range is stored so the send button works without any
						// further tap.
						selectedStart = new DateTime(dateStart);
						selectedEnd = new DateTime(dateTo);
						showDateRange(dateStart, dateTo);
						binding.calendar.selectDate(dateStart, true);
						binding.calendar.selectDate(dateTo, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		getBinding().sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GFApplication app = (GFApplication) getApplication();
				if (app.isLoggedIn()) {
					// Both ends must be set, by a tap or by the event preselection, before a
					// request can be sent.
					if (selectedStart == null || selectedEnd == null) {
						AlertDialog.Builder errorDialog = new AlertDialog.Builder(GuideCalendarActivity.this);
						errorDialog.setTitle(getString(R.string.dialog_title_error));
						errorDialog.setMessage(getString(R.string.calendar_send_error_message));
						errorDialog.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						errorDialog.create().show();
					} else {
						List<Date> dates = new ArrayList<>();
						dates.add(selectedStart.toDate());
						dates.add(selectedEnd.toDate());
						// Only the start and end days are rechecked against monthCache, e.g. a
						// range from the 3rd to the 7th checks the 3rd and the 7th only.
						dateRangeAvailable = areDatesAvailable(dates);
						if (dateRangeAvailable) {
							AppHelper.getInstance(GuideCalendarActivity.this).submitEvent("Guide Profile - Calendar View", "Click", "Request Days");
							Intent intent = new Intent(GuideCalendarActivity.this, BookingActivity.class);
							intent.putExtra("extra_guide_id", guideId);
							intent.putExtra("extra_from", app.getUsername());
							intent.putExtra("extra_date_start", selectedStart);
							intent.putExtra("extra_date_end", selectedEnd);
							intent.putExtra("extra_event", event);

							startActivity(intent);
							// The calendar closes once the booking screen starts, so going back
							// from booking skips it.
							finish();
						} else {
							// Cancelling the previous toast stops quick repeated taps from
							// queueing messages.
							if (toast != null) {
								toast.cancel();
							}
							toast = Toast.makeText(GuideCalendarActivity.this, getString(R.string.calendar_send_error_message_unavailable_date), Toast.LENGTH_LONG);
							toast.show();
						}
					}
				} else {
					// Not logged in: the login dialog is shown and nothing is sent.
					LoginFragment dialog = LoginFragment.newInstance();
					dialog.show(GuideCalendarActivity.this.getSupportFragmentManager(), LoginFragment.TAG);
				}
			}
		});
	}

	@Override
	protected void setupCalendar() {
		binding.calendar
				.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
					@Override
					public void onInvalidDateSelected(Date date) {
						if (toast != null) {
							toast.cancel();
						}
						toast = Toast.makeText(GuideCalendarActivity.this,
								getString(R.string.calendar_invalid_date_selected),
								Toast.LENGTH_LONG);
						toast.show();
					}
				});

		binding.calendar.setOnMonthCreatedListener(new CalendarPickerView.OnMonthCreatedListener() {
			@Override
			public void onMonthCreated(int year, int month) {
				// The picker's month is zero-based, hence the +1; e.g. year 2015, month 0 looks up
				// "2015-01". The cache check skips loaded months, and tryBeginMonthRequest skips
				// months still loading.
				String monthKey = formatMonthKey(year, month + 1);
				Logger.log(logTag, "month key: " + monthKey);
				if (monthCache.get(monthKey) == null) {
					requestMonthAvailability(guideId, year, month + 1);
				}
			}
		});

		binding.calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {
			}

			@Override
			public void onDateSelected(Date date) {
				Logger.log(logTag, "date selected: " + date.toString());
				// A single tap makes a one-day range. A date in a month not yet loaded counts as
				// unavailable.
				dateRangeAvailable = isDateAvailable(date);
				if (dateRangeAvailable) {
					selectedStart = new DateTime(date.getTime());
					selectedEnd = new DateTime(date.getTime());
					showDateRange(date, date);
				} else {
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(GuideCalendarActivity.this,
							getString(R.string.calendar_unavailable_date_selected),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		binding.calendar.setOnDateRangeSelectedListener(new CalendarPickerView.OnDateRangeSelectedListener() {
					@Override
					public void onDateRangeSelected(List<Date> dates) {
						Logger.log(logTag, "date range selected");
						for (Date date : dates) {
							Logger.log(logTag, "date: " + date.toString());
						}
						// Every day in the list must be available; the first and last entries
						// become the range ends.
						dateRangeAvailable = areDatesAvailable(dates);
						if (dateRangeAvailable) {
							Date startDate = dates.get(0);
							Date endDate = dates.get(dates.size() - 1);
							selectedStart = new DateTime(startDate.getTime());
							selectedEnd = new DateTime(endDate.getTime());
							showDateRange(startDate, endDate);
						} else {
							if (toast != null) {
								toast.cancel();
							}
							toast = Toast.makeText(GuideCalendarActivity.this,
									getString(R.string.calendar_unavailable_date_selected),
									Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				});
		// The selectable window runs from today to one year after the start date, or one year from
		// now when no start date was passed.
		Date today = new Date();
		Calendar calendar = Calendar.getInstance();
		if (startDate != null) {
			calendar.setTime(startDate.toDate());
		}
		calendar.add(Calendar.YEAR, 1);
		Date nextYear = calendar.getTime();
		binding.calendar
				.init(today, nextYear, Locale.getDefault())
				.inMode(CalendarPickerView.SelectionMode.RANGE);
		if (startDate != null) {
			binding.calendar.scrollToDate(startDate.toDate());
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_calendar_guide;
	}

	@Override
	protected void createBinding() {
		binding = new GuideCalendarViews(this);
	}

	@Override
	protected MonthAvailabilityCallback createAvailabilityCallback() {
		return new MonthAvailabilityCallback() {
			@Override
			public void onSuccess(final int year, final int month,
					String responseBody) {
				Logger.log(logTag, "response: " + responseBody);
				// AvailabilityLoadTask parses the body and returns date lists plus the parsed
				// month; this screen does not use the view-only list.
				new AvailabilityLoadTask(new AvailabilityListener() {
					@Override
					public void onAvailabilityLoaded(
							List<Date> availableDateList,
							List<Date> unavailableDateList,
							List<Date> viewOnlyDateList,
							AvailabilityForMonthResponse availability) {
						// The month is cached under its response's own key, which isDateAvailable
						// later finds through createMonthKey.
						monthCache.put(availability.getMonth(), availability);
						binding.calendar.markDates(availableDateList,
								CalendarPickerView.ToggleState.ACTIVE);
						binding.calendar.markDates(unavailableDateList,
										CalendarPickerView.ToggleState.INACTIVE);
						// Releases the month so the progress bar can hide once every pending month
						// is done.
						endMonthRequest(year, month);
					}
				}).execute(responseBody);
			}

			@Override
			public void onError(final int year, final int month) {
				// The month is released before the dialog, so a retry passes the in-flight check
				// again.
				endMonthRequest(year, month);
				// Only one error dialog is shown at a time. Months that fail while it is open are
				// ended but get no retry; any button or a cancel clears the flag.
				if (!errorDialogShowing) {
					errorDialogShowing = true;
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							GuideCalendarActivity.this);
					dialog.setTitle(getString(R.string.dialog_title_error));
					dialog.setMessage(getString(R.string.calendar_availability_error_message));
					dialog.setPositiveButton(getString(R.string.dialog_button_retry),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									errorDialogShowing = false;
									requestMonthAvailability(guideId, year, month);
								}
					});
					dialog.setNegativeButton(getString(R.string.dialog_button_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									errorDialogShowing = false;
								}
					});
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									errorDialogShowing = false;
								}
					});
					if (!isFinishing()) {
						dialog.create().show();
					}
				}
			}
		};
	}

	/**
	 * Writes the range into the two date buttons in the default locale's medium date style.
	 */
	private void showDateRange(Date startDate, Date endDate) {
		DateFormat dateFormatter = SimpleDateFormat.getDateInstance(
				SimpleDateFormat.MEDIUM, Locale.getDefault());
		getBinding().startDateButton.setText2(dateFormatter.format(startDate));
		getBinding().endDateButton.setText2(dateFormatter.format(endDate));
	}

	private boolean isDateAvailable(Date date) {
		String key = AvailabilityForMonthResponse.createMonthKey(date);
		AvailabilityForMonthResponse availability = monthCache.get(key);
		return availability != null && availability.isAvailable(date);
	}

	/**
	 * Stops at the first unavailable or unloaded day; an empty list counts as available.
	 */
	private boolean areDatesAvailable(List<Date> dates) {
		boolean result = true;
		for (Date date : dates) {
			String key = AvailabilityForMonthResponse.createMonthKey(date);
			AvailabilityForMonthResponse availability = monthCache.get(key);
			if (availability == null || !availability.isAvailable(date)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * The cast holds because createBinding always assigns a GuideCalendarViews here.
	 */
	private GuideCalendarViews getBinding() {
		return (GuideCalendarViews)binding;
	}

}
