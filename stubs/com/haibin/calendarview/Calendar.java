/*
 * Stand-in for the calendar library's day (com.haibin.calendarview.Calendar), which is not served:
 * a date with an optional mark (scheme text and colour). Written from what the app calls.
 */
package com.haibin.calendarview;

import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;

import java.util.ArrayList;
import java.util.List;

public class Calendar {

    /** One mark of a day. */
    public static class Scheme {
    }

    private int year;
    private int month;
    private int day;
    private int schemeColor;
    private String scheme;
    private final List<Scheme> schemes = new ArrayList<>();

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** 1..12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void addScheme(Scheme s) {
        schemes.add(s);
    }

    /** The day in the Chinese lunar calendar (month and day). */
    public String getLunar() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return new SimpleDateFormat("MMMd", new ULocale("zh@calendar=chinese")).format(c.getTime());
    }

    /** yyyyMMdd. */
    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%04d%02d%02d", year, month, day);
    }
}
