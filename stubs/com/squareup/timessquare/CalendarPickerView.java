// Stand-in for the app's fork of times-square's com.squareup.timessquare.CalendarPickerView (the fork is not served):
// a list of month grids between init's dates that selects a date range (RANGE) or toggles each day through the states
// NORMAL -> ACTIVE -> INACTIVE (TOGGLE, getToggledDates()), marks days by state, highlights days, and tells listeners
// about taps, ranges, invalid dates and each month shown for the first time.
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CalendarPickerView extends ListView {
    private static final int COLOR_SELECTED = 0xFF3F7FBF;
    private static final int COLOR_IN_RANGE = 0xFF9FBFDF;
    private static final int COLOR_HIGHLIGHTED = 0xFFBDBDBD;
    private static final int COLOR_ACTIVE = 0xFF8BC34A;
    private static final int COLOR_INACTIVE = 0xFFE57373;
    private static final int COLOR_DISABLED_TEXT = 0xFFBDBDBD;

    public enum SelectionMode {
        SINGLE, RANGE, TOGGLE
    }

    public enum ToggleState {
        NORMAL, ACTIVE, INACTIVE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public interface OnInvalidDateSelectedListener {
        void onInvalidDateSelected(Date date);
    }

    public interface OnMonthCreatedListener {
        // month as in Calendar.MONTH (0 = January)
        void onMonthCreated(int year, int month);
    }

    public interface OnDateRangeSelectedListener {
        void onDateRangeSelected(List<Date> dates);
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            selectedKeys.clear();
            adapter.notifyDataSetChanged();
            return this;
        }
    }

    private final MonthAdapter adapter = new MonthAdapter();
    private final List<Calendar> months = new ArrayList<>();
    private final Set<Integer> createdMonths = new HashSet<>();
    // selected days (RANGE: start, end), as day keys yyyymmdd
    private final List<Integer> selectedKeys = new ArrayList<>();
    private final Set<Integer> highlightedKeys = new HashSet<>();
    private final Map<Integer, ToggleState> markedStates = new HashMap<>();
    private final Map<Integer, ToggleState> toggledStates = new HashMap<>();
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private Locale locale = Locale.getDefault();
    private int minKey;
    private int maxKey;
    private OnDateSelectedListener dateListener;
    private OnInvalidDateSelectedListener invalidDateListener;
    private OnMonthCreatedListener monthCreatedListener;
    private OnDateRangeSelectedListener dateRangeListener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setAdapter(adapter);
    }

    // dates from minDate (inclusive) to maxDate (exclusive) can be selected; the months shown run to maxDate's month
    public FluentInitializer init(Date minDate, Date maxDate, Locale locale) {
        // This stub does not check its arguments, whereas times-square's init throws
        // IllegalArgumentException for a null date or for a minDate after maxDate.
        this.locale = locale;
        minKey = key(minDate);
        Calendar last = calendar(maxDate);
        last.add(Calendar.MILLISECOND, -1);
        maxKey = key(last.getTime());
        months.clear();
        createdMonths.clear();
        selectedKeys.clear();
        Calendar month = calendar(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (key(month.getTime()) <= key(maxDate)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    /**
     * A day outside minDate to maxDate makes this stub return false and change nothing, whereas
     * times-square's CalendarPickerView throws IllegalArgumentException for such a date.
     */
    public boolean selectDate(Date date, boolean smoothScroll) {
        int key = key(date);
        if (key < minKey || key > maxKey) {
            return false;
        }
        select(key);
        int index = monthIndex(key);
        if (smoothScroll) {
            smoothScrollToPosition(index);
        } else {
            setSelection(index);
        }
        return true;
    }

    public void scrollToDate(Date date) {
        setSelection(monthIndex(key(date)));
    }

    public void highlightDates(Collection<Date> dates) {
        for (Date date : dates) {
            highlightedKeys.add(key(date));
        }
        adapter.notifyDataSetChanged();
    }

    public boolean isDateHighlighted(Date date) {
        return highlightedKeys.contains(key(date));
    }

    // sets the state the days have before the user toggles them
    public void markDates(Collection<Date> dates, ToggleState state) {
        for (Date date : dates) {
            markedStates.put(key(date), state);
        }
        adapter.notifyDataSetChanged();
    }

    // the days the user toggled to another state than they were marked with, by their new state
    public Map<ToggleState, List<Date>> getToggledDates() {
        Map<ToggleState, List<Date>> result = new EnumMap<>(ToggleState.class);
        for (ToggleState state : ToggleState.values()) {
            result.put(state, new ArrayList<Date>());
        }
        for (Map.Entry<Integer, ToggleState> entry : toggledStates.entrySet()) {
            result.get(entry.getValue()).add(date(entry.getKey()));
        }
        return result;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
        invalidDateListener = listener;
    }

    public void setOnMonthCreatedListener(OnMonthCreatedListener listener) {
        monthCreatedListener = listener;
    }

    public void setOnDateRangeSelectedListener(OnDateRangeSelectedListener listener) {
        dateRangeListener = listener;
    }

    // RANGE: a second day after the first makes the range; otherwise a new first day
    private boolean select(int key) {
        boolean range = selectionMode == SelectionMode.RANGE && selectedKeys.size() == 1 && key > selectedKeys.get(0);
        if (!range) {
            selectedKeys.clear();
        }
        selectedKeys.add(key);
        adapter.notifyDataSetChanged();
        return range;
    }

    private void onDayTapped(int key) {
        Date date = date(key);
        if (key < minKey || key > maxKey) {
            if (invalidDateListener != null) {
                invalidDateListener.onInvalidDateSelected(date);
            }
            return;
        }
        if (selectionMode == SelectionMode.TOGGLE) {
            if (!highlightedKeys.contains(key)) {
                ToggleState next = ToggleState.values()[(state(key).ordinal() + 1) % ToggleState.values().length];
                ToggleState marked = markedStates.containsKey(key) ? markedStates.get(key) : ToggleState.NORMAL;
                if (next == marked) {
                    toggledStates.remove(key);
                } else {
                    toggledStates.put(key, next);
                }
                adapter.notifyDataSetChanged();
            }
        } else if (select(key)) {
            if (dateRangeListener != null) {
                List<Date> dates = new ArrayList<>();
                Calendar day = calendar(date(selectedKeys.get(0)));
                while (key(day.getTime()) <= key) {
                    dates.add(day.getTime());
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                dateRangeListener.onDateRangeSelected(dates);
            }
            return;
        }
        if (dateListener != null) {
            dateListener.onDateSelected(date);
        }
    }

    private ToggleState state(int key) {
        if (toggledStates.containsKey(key)) {
            return toggledStates.get(key);
        }
        return markedStates.containsKey(key) ? markedStates.get(key) : ToggleState.NORMAL;
    }

    private int monthIndex(int key) {
        for (int i = months.size() - 1; i >= 0; i--) {
            if (key(months.get(i).getTime()) <= key) {
                return i;
            }
        }
        return 0;
    }

    private Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private int key(Date date) {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private Date date(int key) {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.clear();
        calendar.set(key / 10000, (key / 100) % 100, key % 100);
        return calendar.getTime();
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
            Calendar month = months.get(position);
            view.bind(month);
            if (createdMonths.add(position) && monthCreatedListener != null) {
                monthCreatedListener.onMonthCreated(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
            }
            return view;
        }
    }

    private class MonthView extends LinearLayout implements View.OnClickListener {
        private final TextView title;
        private final TextView[] weekdays = new TextView[7];
        private final TextView[][] cells = new TextView[6][7];

        MonthView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 16, 0, 16);
            addView(title);
            LinearLayout header = row(context);
            for (int i = 0; i < 7; i++) {
                weekdays[i] = cell(context, header);
            }
            for (int week = 0; week < 6; week++) {
                LinearLayout row = row(context);
                for (int i = 0; i < 7; i++) {
                    cells[week][i] = cell(context, row);
                    cells[week][i].setOnClickListener(this);
                }
            }
        }

        private LinearLayout row(Context context) {
            LinearLayout row = new LinearLayout(context);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return row;
        }

        private TextView cell(Context context, LinearLayout row) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 12, 0, 12);
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            return cell;
        }

        void bind(Calendar month) {
            title.setText(new SimpleDateFormat("LLLL yyyy", locale).format(month.getTime()));
            Calendar day = (Calendar) month.clone();
            int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
            day.add(Calendar.DAY_OF_MONTH, -offset);
            SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", locale);
            for (int i = 0; i < 7; i++) {
                Calendar weekday = (Calendar) day.clone();
                weekday.add(Calendar.DAY_OF_MONTH, i);
                weekdays[i].setText(weekdayFormat.format(weekday.getTime()));
            }
            int thisMonth = month.get(Calendar.MONTH);
            for (int week = 0; week < 6; week++) {
                for (int i = 0; i < 7; i++) {
                    bindCell(cells[week][i], day, day.get(Calendar.MONTH) == thisMonth);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }

        private void bindCell(TextView cell, Calendar day, boolean inMonth) {
            if (!inMonth) {
                cell.setText("");
                cell.setTag(null);
                cell.setClickable(false);
                cell.setBackgroundColor(Color.TRANSPARENT);
                return;
            }
            int key = key(day.getTime());
            cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            cell.setTag(day.getTime());
            cell.setClickable(true);
            boolean enabled = key >= minKey && key <= maxKey;
            int background = Color.TRANSPARENT;
            if (highlightedKeys.contains(key)) {
                background = COLOR_HIGHLIGHTED;
            } else if (state(key) == ToggleState.ACTIVE) {
                background = COLOR_ACTIVE;
            } else if (state(key) == ToggleState.INACTIVE) {
                background = COLOR_INACTIVE;
            }
            if (selectedKeys.contains(key)) {
                background = COLOR_SELECTED;
            } else if (selectedKeys.size() == 2 && key > selectedKeys.get(0) && key < selectedKeys.get(1)) {
                background = COLOR_IN_RANGE;
            }
            cell.setBackgroundColor(background);
            cell.setTextColor(enabled ? Color.BLACK : COLOR_DISABLED_TEXT);
        }

        @Override
        public void onClick(View v) {
            onDayTapped(key((Date) v.getTag()));
        }
    }
}
