/*
 * Shared base for the calendar screens. onCreate sets the subclass layout, builds the binding,
 * sets up the toolbar and then lets the subclass configure the calendar; the toolbar step reads
 * the binding, so that order matters. Month availability requests go through the API client with
 * one callback per activity, and requestedMonths drops duplicate in-flight months and drives the
 * progress bar. The static flags outlive single instances so that a force-refresh request can
 * carry over to the next screen of this kind.
 */
package com.galvalin.guidefinder.android.screens.calendar;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.galvalin.guidefinder.android.models.AvailabilityForMonthResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.CalendarViews;
import unnamed.GuideApiClient;
import unnamed.GuideApiClient.MonthAvailabilityCallback;
import unnamed.Logger;

public abstract class CalendarActivity extends ActionBarActivity {
	protected static boolean forceRefresh;
	protected static boolean forceRefreshPending;

	private static final String logTag = CalendarActivity.class.getSimpleName();
	protected CalendarViews binding;
	protected GuideApiClient availabilityManager;
	/**
	 * This runs during construction, before subclass fields are initialised, so a subclass must
	 * not read its own fields while building the callback.
	 */
	protected MonthAvailabilityCallback availabilityCallback = createAvailabilityCallback();
	protected Map<String, AvailabilityForMonthResponse> monthCache = new HashMap<>();
	protected Set<String> requestedMonths = new HashSet<>();
	protected Set<String> refreshedMonths = new HashSet<>();
	protected boolean errorDialogShowing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		availabilityManager = GuideApiClient.getInstance(this);
		createBinding();
		setupActionBar();
		setupCalendar();
	}

	protected abstract void setupCalendar();

	protected abstract int getLayoutResId();

	protected abstract void createBinding();

	protected abstract MonthAvailabilityCallback createAvailabilityCallback();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reset has two stages. The destroy of the screen that set forceRefresh only marks it
		// pending, and the next calendar screen's destroy clears both flags, so the flag covers
		// one following screen's lifetime.
		if (forceRefreshPending) {
			forceRefresh = false;
			forceRefreshPending = false;
		}
		if (forceRefresh) {
			forceRefreshPending = true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	protected void setupActionBar() {
		setSupportActionBar(binding.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	protected void requestMonthAvailability(String guideId, int year, int month) {
		Logger.log(logTag, String.format("requestAvailabilityForMonth[%d, %d]", year, month));
		if (tryBeginMonthRequest(year, month)) {
			availabilityManager.getGuideAvailabilityForMonth(guideId, year, month, availabilityCallback);
		}
	}

	protected void requestGuideMonthAvailability(int year, int month) {
		Logger.log(logTag, String.format("requestAvailabilityForMonthAsGuide[%d, %d]", year, month));
		if (tryBeginMonthRequest(year, month)) {
			boolean isForceRefresh = tryBeginForceRefresh(year, month);
			availabilityManager.getMyAvailabilityForMonth(year, month, isForceRefresh, availabilityCallback);
		}
	}

	protected void setProgressVisible(boolean visible) {
		binding.progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Returns false while the month is already in flight, so repeated month-created events don't
	 * send duplicate calls.
	 */
	protected synchronized boolean tryBeginMonthRequest(int year, int month) {
		boolean result = true;
		String key = buildRequestKey(year, month);
		if (requestedMonths.contains(key)) {
			result = false;
		} else {
			setProgressVisible(true);
			requestedMonths.add(key);
		}
		return result;
	}

	/**
	 * The progress bar hides only when the last in-flight month ends. Callers must call this on
	 * success and on error, or the month can never be requested again.
	 */
	protected synchronized void endMonthRequest(int year, int month) {
		requestedMonths.remove(buildRequestKey(year, month));
		if (requestedMonths.size() <= 0) {
			setProgressVisible(false);
		}
	}

	/**
	 * True only the first time a month is seen while forceRefresh is set; later requests for that
	 * month, including retries, get false.
	 */
	protected synchronized boolean tryBeginForceRefresh(int year, int month) {
		boolean result = true;
		String monthKey = formatMonthKey(year, month);
		Logger.log(logTag, String.format("force refresh [%b], force refresh done for month [%s, %b] ", forceRefresh, monthKey, refreshedMonths.contains(monthKey)));
		if (forceRefresh && !refreshedMonths.contains(monthKey)) {
			refreshedMonths.add(monthKey);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Joins the numbers with no separator, e.g. 2015 and 3 give "20153"; it is only used as a
	 * requestedMonths key.
	 */
	protected String buildRequestKey(int year, int month) {
		return "" + year + month;
	}

	/**
	 * Zero-pads the month, e.g. 2015 and 3 give "2015-03"; subclasses look up monthCache with this
	 * key.
	 */
	protected String formatMonthKey(int year, int month) {
		return String.format("%d-%02d", year, month);
	}
}
