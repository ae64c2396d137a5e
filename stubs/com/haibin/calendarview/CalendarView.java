/*
 * Stand-in for the calendar library's view (com.haibin.calendarview.CalendarView), which is not
 * served: a month of days (six weeks from the Sunday before the 1st) that marks the scheme dates
 * with their text and colour, highlights the selected day and reports a tapped day; a year view
 * of twelve months opens one of them. Written from what the app calls.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Each draw removes every child view and rebuilds the grid: showMonth starts 42 cells one to seven
 * days before the 1st, so a month opening on Sunday begins a full week early, and keys each cell
 * yyyyMMdd against the scheme map and the selected key; a tap goes through select, which redraws
 * that month before the listener hears of it.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final Calendar today;
    private final Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    /**
     * Kept but never called here, while the library reports changes of year through it.
     */
    private OnYearChangeListener yearListener;
    private String selected;
    private int shownYear;
    private int shownMonth;
    private boolean yearShown;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar c = java.util.Calendar.getInstance();
        today = day(c);
        selected = today.toString();
        showMonth(today.getYear(), today.getMonth());
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    /** Marks the dates (keys yyyyMMdd) with their scheme text and colour. */
    public void setSchemeDate(Map<String, Calendar> map) {
        schemes.clear();
        schemes.putAll(map);
        redraw();
    }

    public void clearSchemeDate() {
        schemes.clear();
        redraw();
    }

    /** Back to this month with today selected. */
    public void scrollToCurrent() {
        select(today, false);
    }

    /** The twelve months of year; a tap opens that month. */
    public void showYearSelectLayout(int year) {
        yearShown = true;
        removeAllViews();
        for (int r = 0; r < 3; r++) {
            LinearLayout row = row();
            for (int i = 1; i <= 4; i++) {
                final int month = r * 4 + i;
                TextView cell = cell(String.valueOf(month), String.format(java.util.Locale.US, "%04d%02d", year, month));
                cell.setOnClickListener(v -> showMonth(year, month));
                row.addView(cell);
            }
            addView(row);
        }
    }

    private void select(Calendar day, boolean isClick) {
        selected = day.toString();
        showMonth(day.getYear(), day.getMonth());
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, isClick);
        }
    }

    private void redraw() {
        if (!yearShown) {
            showMonth(shownYear, shownMonth);
        }
    }

    private void showMonth(int year, int month) {
        yearShown = false;
        shownYear = year;
        shownMonth = month;
        removeAllViews();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int lead = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        c.add(java.util.Calendar.DATE, -(lead == 0 ? 7 : lead));
        for (int r = 0; r < 6; r++) {
            LinearLayout row = row();
            for (int i = 0; i < 7; i++) {
                final Calendar day = day(c);
                String key = day.toString();
                Calendar scheme = schemes.get(key);
                TextView cell = cell(day.getDay() + (scheme != null ? "\n" + scheme.getScheme() : ""), key);
                cell.setLines(2);
                if (scheme != null) {
                    cell.setTextColor(scheme.getSchemeColor());
                } else if (day.getMonth() != month) {
                    cell.setTextColor(Color.LTGRAY);
                }
                if (key.equals(selected)) {
                    cell.setBackgroundColor(0x3300A0FF);
                }
                cell.setOnClickListener(v -> select(day, true));
                row.addView(cell);
                c.add(java.util.Calendar.DATE, 1);
            }
            addView(row);
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView cell(String text, String tag) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTag(tag);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 8, 0, 8);
        cell.setTextColor(Color.DKGRAY);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    private static Calendar day(java.util.Calendar c) {
        Calendar day = new Calendar();
        day.setYear(c.get(java.util.Calendar.YEAR));
        day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        day.setDay(c.get(java.util.Calendar.DATE));
        return day;
    }
}
