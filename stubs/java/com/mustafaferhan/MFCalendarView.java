// Stand-in for the month calendar widget (its library is not served): a plain month grid with
// previous/next controls that marks the days it is given, a colour per status, and reports taps
// and month changes with dates as yyyy-MM-dd.
package com.mustafaferhan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MFCalendarView extends LinearLayout {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final Calendar month = Calendar.getInstance();
    private final Map<String, String> marks = new HashMap<>();
    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private onMFCalendarViewListener listener;

    public MFCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setText("<");
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int column = 0; column < 7; column++) {
                final TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 12, 0, 12);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && cell.getTag() != null) {
                            listener.onDateChanged((String) cell.getTag());
                        }
                    }
                });
                cells[row * 7 + column] = cell;
                week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(week);
        }
        draw();
    }

    public void setOnCalendarViewListener(onMFCalendarViewListener listener) {
        this.listener = listener;
    }

    /** Marks dates.get(i) with statuses.get(i); null lists clear the marks. */
    public void a(ArrayList<String> dates, ArrayList<String> statuses) {
        marks.clear();
        if (dates != null && statuses != null) {
            for (int i = 0; i < Math.min(dates.size(), statuses.size()); i++) {
                marks.put(dates.get(i), statuses.get(i));
            }
        }
        draw();
    }

    private void changeMonth(int by) {
        month.add(Calendar.MONTH, by);
        draw();
        if (listener != null) {
            listener.onDisplayedMonthChanged(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR), dateFormat.format(month.getTime()));
        }
    }

    private void draw() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime()));
        Calendar day = (Calendar) month.clone();
        int lead = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int dayOfMonth = i - lead + 1;
            if (dayOfMonth < 1 || dayOfMonth > days) {
                cell.setText("");
                cell.setTag(null);
                cell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String date = dateFormat.format(day.getTime());
            String status = marks.get(date);
            cell.setText(String.valueOf(dayOfMonth));
            cell.setTag(date);
            cell.setBackgroundColor(status == null ? Color.TRANSPARENT : colourOf(status));
            cell.setTextColor(status == null ? Color.BLACK : Color.WHITE);
        }
    }

    private static int colourOf(String status) {
        if (status.equalsIgnoreCase("P")) return Color.rgb(46, 125, 50);
        if (status.equalsIgnoreCase("A")) return Color.rgb(198, 40, 40);
        return Color.rgb(21, 101, 192);
    }
}
