/*
 * Stand-in for the calendar library's folding container (com.haibin.calendarview.CalendarLayout),
 * which is not served: a vertical layout around the month view. It never folds the month to one
 * week, so it is always expanded.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isExpand() {
        return true;
    }
}
