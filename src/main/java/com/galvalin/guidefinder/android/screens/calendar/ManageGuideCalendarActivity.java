/*
 * Lets a guide edit their own availability from today to one year ahead. Each month the calendar
 * builds loads the guide's availability, with force refresh applied once per month after a save.
 * Available and unavailable days are marked as toggle states, and view-only days are highlighted
 * as bookings. Tapping a highlighted day opens its booking; tapping any other day enables the
 * apply button, which sends every toggled state to the server and closes the screen on success.
 * Pressing back with unsaved toggles asks for confirmation.
 */
package com.galvalin.guidefinder.android.screens.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.AvailabilityForMonthResponse;
import com.galvalin.guidefinder.android.screens.booking.BookingOverviewActivity;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AvailabilityLoadTask;
import unnamed.AvailabilityLoadTask.AvailabilityListener;
import unnamed.ErrorDialogHandler;
import unnamed.ErrorDialogHandler.CancelCallback;
import unnamed.ErrorDialogHandler.FinishCallback;
import unnamed.ErrorDialogHandler.RetryCallback;
import unnamed.ErrorDialogHandler.SuccessCallback;
import unnamed.GuideApiClient.MonthAvailabilityCallback;
import unnamed.Logger;
import unnamed.ManageGuideCalendarViews;
import unnamed.ViewerRole;

public class ManageGuideCalendarActivity extends CalendarActivity {
	private static final String logTag = ManageGuideCalendarActivity.class
			.getSimpleName();

	private boolean hasUnsavedChanges;

	/**
	 * The default back behaviour runs only on OK; cancel keeps the screen and its toggles.
	 */
	@Override
	public void onBackPressed() {
		if (hasUnsavedChanges) {
			AlertDialog.Builder warningDialog = new AlertDialog.Builder(ManageGuideCalendarActivity.this);
			warningDialog.setTitle(getString(R.string.dialog_title_warning));
			warningDialog.setMessage(getString(R.string.manage_guide_exit_warning));
			warningDialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ManageGuideCalendarActivity.super.onBackPressed();
				}
			});
			warningDialog.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			warningDialog.create().show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		// Apply starts disabled and is enabled by the first toggled day.
		getBinding().applyButton.setEnabled(false);
		getBinding().applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before saving, so the flag stays set even if the save fails;
				// CalendarActivity.onDestroy decides how long it lasts.
				forceRefresh = true;
				// Disabled during the save so a second tap can't resubmit; the cancel listener
				// enables it again.
				getBinding().applyButton.setEnabled(false);
				Map<CalendarPickerView.ToggleState, List<Date>> toggleMap = binding.calendar.getToggledDates();
				List<Date> activeDates = toggleMap.get(CalendarPickerView.ToggleState.ACTIVE);
				List<Date> inactiveDates = toggleMap.get(CalendarPickerView.ToggleState.INACTIVE);
				// Days left in the NORMAL state are sent as view-only.
				List<Date> viewOnlyDates = toggleMap.get(CalendarPickerView.ToggleState.NORMAL);
				saveToggledDates(activeDates, inactiveDates, viewOnlyDates);
			}
		});
	}

	@Override
	protected void setupCalendar() {
		binding.calendar
				.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
					@Override
					public void onInvalidDateSelected(Date date) {
						Toast.makeText(ManageGuideCalendarActivity.this,
										getString(R.string.calendar_invalid_date_selected),
										Toast.LENGTH_LONG).show();
					}
				});

		binding.calendar.setOnMonthCreatedListener(new CalendarPickerView.OnMonthCreatedListener() {
			@Override
			public void onMonthCreated(int year, int month) {
				// The zero-based picker month plus one matches the key built from Calendar.MONTH +
				// 1 in onDateSelected.
				String monthKey = formatMonthKey(year, month + 1);
				Logger.log(logTag, "monthkey: " + monthKey);
				if (monthCache.get(monthKey) == null) {
					requestGuideMonthAvailability(year, month + 1);
				}
			}
		});

		binding.calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {
			}

			@Override
			public void onDateSelected(Date date) {
				// Highlighted days are the view-only days marked by the callback. Instead of
				// toggling, they open the booking stored for that day in the cached month.
				if (binding.calendar.isDateHighlighted(date)) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					String monthKey = formatMonthKey(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH) + 1);
					AvailabilityForMonthResponse availability = monthCache.get(monthKey);
					String bookingID = availability.getDay(date).getBookingId();

					Intent intent = new Intent(
							ManageGuideCalendarActivity.this,
							BookingOverviewActivity.class);
					intent.putExtra("extra_view_mode", ViewerRole.Guide);
					intent.putExtra("extra_booking_id", bookingID);
					startActivity(intent);
				} else {
					// Any other tap toggled the day, so the apply button and the unsaved-changes
					// warning are armed.
					getBinding().applyButton.setEnabled(true);
					hasUnsavedChanges = true;
				}
			}
		});
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, 1);
		Date nextYear = cal.getTime();
		// Unlike the visitor screen, no start date is used; the window is always today to one year
		// ahead.
		binding.calendar.init(today, nextYear, Locale.getDefault()).inMode(CalendarPickerView.SelectionMode.TOGGLE);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_calendar_guide_manage;
	}

	@Override
	protected void createBinding() {
		binding = new ManageGuideCalendarViews(this);
	}

	@Override
	protected MonthAvailabilityCallback createAvailabilityCallback() {
		return new MonthAvailabilityCallback() {
			@Override
			public void onSuccess(final int year, final int month,
					String responseBody) {
				Logger.log(logTag, "response: " + responseBody);
				new AvailabilityLoadTask(new AvailabilityListener() {
					@Override
					public void onAvailabilityLoaded(
							List<Date> availableDateList,
							List<Date> unavailableDateList,
							List<Date> viewOnlyDateList,
							AvailabilityForMonthResponse availability) {
						monthCache.put(availability.getMonth(), availability);
						binding.calendar.markDates(availableDateList,
								CalendarPickerView.ToggleState.ACTIVE);
						binding.calendar.markDates(unavailableDateList,
								CalendarPickerView.ToggleState.INACTIVE);
						// View-only days are highlighted here so that tapping them opens their
						// bookings.
						binding.calendar.highlightDates(viewOnlyDateList);
						endMonthRequest(year, month);
					}
				}).execute(responseBody);
			}

			@Override
			public void onError(final int year, final int month) {
				// The month is released first, so the retry below can pass tryBeginMonthRequest.
				endMonthRequest(year, month);
				if (!errorDialogShowing) {
					errorDialogShowing = true;
					AlertDialog.Builder dialog = new AlertDialog.Builder(ManageGuideCalendarActivity.this);
					dialog.setTitle(getString(R.string.dialog_title_error));
					dialog.setMessage(getString(R.string.calendar_availability_error_message));
					dialog.setPositiveButton( getString(R.string.dialog_button_retry), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									errorDialogShowing = false;
									// tryBeginForceRefresh has already recorded this month, so the
									// retried request goes out without force refresh.
									requestGuideMonthAvailability(year, month);
								}
					});
					dialog.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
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
	 * Progress is shown directly, not through requestedMonths. On success the handler confirms and
	 * closes the screen, retry resends the same three lists, and cancel enables apply again.
	 */
	private void saveToggledDates(final List<Date> activeDates,
			final List<Date> inactiveDates, final List<Date> viewOnlyDates) {

		setProgressVisible(true);
		ErrorDialogHandler errorDialogHandler = ErrorDialogHandler.create(ManageGuideCalendarActivity.this).setSuccessListener(new SuccessCallback() {
					@Override
					public void onSuccess(String response, boolean isCached) {
						setProgressVisible(false);
						Toast.makeText(ManageGuideCalendarActivity.this,
								R.string.manage_guide_update_success,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
		errorDialogHandler.setFinishListener(new FinishCallback() {
			@Override
			public void onFinish() {
				setProgressVisible(false);
			}
		});
		errorDialogHandler.setRetryListener(new RetryCallback() {
			@Override
			public void onRetry() {
				saveToggledDates(activeDates, inactiveDates, viewOnlyDates);
			}
		});
		errorDialogHandler.setCancelListener(new CancelCallback() {
			@Override
			public void onCancel() {
				getBinding().applyButton.setEnabled(true);
			}
		});

		availabilityManager.setMyAvailability(activeDates, inactiveDates, viewOnlyDates, errorDialogHandler);
	}

	/**
	 * The cast holds because createBinding always assigns a ManageGuideCalendarViews here.
	 */
	private ManageGuideCalendarViews getBinding() {
		return (ManageGuideCalendarViews) binding;
	}
}
