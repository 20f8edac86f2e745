// Stand-in for the month calendar widget's listener (the widget's library is not served).
package com.mustafaferhan;

public interface onMFCalendarViewListener {

    /** A day was tapped; the date is yyyy-MM-dd. */
    void onDateChanged(String date);

    /** The shown month changed (month 1..12); the date is its first day, yyyy-MM-dd. */
    void onDisplayedMonthChanged(int month, int year, String date);
}
