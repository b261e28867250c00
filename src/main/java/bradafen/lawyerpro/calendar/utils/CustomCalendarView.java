/*
 * Draws a month grid in code: a header with ‹ and › buttons, a row of weekday names, then whole
 * weeks of day cells. Each change (paging, selecting, new data) ends in refreshCalendar, which
 * rebuilds every view from shownMonth, selectedDate and the calendar data. Taps and month changes
 * go to the CalendarListener after the redraw. Calendar data covers exactly one month, bound at
 * the first refresh after setLiveCalendarData, and it colours days only while that month is shown.
 */
package bradafen.lawyerpro.calendar.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.calendar.models.CalendarModel;

/**
 * A month grid. Arrows page the month; a tap on a day selects it. With calendar data, each day of
 * the data's month is marked as the legend says: more than 5 worked hours or less than 5.
 */
public class CustomCalendarView extends LinearLayout {

    /**
     * Both comparisons are strict. A day with exactly 5 hours, or 0, gets no fill.
     */
    private static final double WORKED_HOURS_MARK = 5;

    private final TextView monthTitleView;
    private final LinearLayout weekDaysRow;
    private final LinearLayout daysGrid;

    /**
     * A Calendar weekday constant from SUNDAY (1) to SATURDAY (7). It sets both the header order
     * and where each week row starts.
     */
    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean showOverflowDate = true;
    /**
     * Starts on the current month. After each refresh it holds day 1 of the shown month.
     */
    private Calendar shownMonth = Calendar.getInstance();
    /**
     * Null means no day carries the selection ring.
     */
    private Date selectedDate;
    private CalendarListener calendarListener;

    /**
     * One entry per day of the month it was loaded for, from day 1; -1 until the refresh that
     * follows setLiveCalendarData says which month that is.
     */
    private ArrayList<CalendarModel> liveCalendarData;
    /**
     * A key of the form year × 12 + month index, so December and the next January differ by 1.
     */
    private int liveDataMonth = -1;

    /**
     * Builds the three parts once. Only their children are rebuilt on refresh.
     */
    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previousButton = headerButton("\u2039");
        previousButton.setOnClickListener(v -> changeMonth(-1));
        TextView nextButton = headerButton("\u203A");
        nextButton.setOnClickListener(v -> changeMonth(1));
        monthTitleView = new TextView(context);
        monthTitleView.setGravity(Gravity.CENTER);
        monthTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        monthTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Fixed 48dp tap targets; the title between them takes the remaining width through weight
        // 1.
        header.addView(previousButton, new LayoutParams(dp(48), dp(48)));
        header.addView(monthTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(nextButton, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weekDaysRow = new LinearLayout(context);
        addView(weekDaysRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        daysGrid = new LinearLayout(context);
        daysGrid.setOrientation(VERTICAL);
        addView(daysGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Draws the current month. No calendar data exists yet, so no day is coloured.
        refreshCalendar(shownMonth);
    }

    /**
     * Takes effect at the next refresh; nothing is redrawn here.
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    /**
     * Whether the days of the neighbouring months that fill the first and last week are shown.
     */
    public void setShowOverflowDate(boolean showOverflowDate) {
        // Like setFirstDayOfWeek, this does not redraw by itself.
        this.showOverflowDate = showOverflowDate;
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /**
     * Worked hours per day; they apply to the month of the next refreshCalendar.
     */
    public void setLiveCalendarData(ArrayList<CalendarModel> calendarData) {
        // Call this and then refreshCalendar for the month the data belongs to. That refresh binds
        // the data to its month. Paging away hides the colours, and paging back shows them again.
        liveCalendarData = calendarData;
        liveDataMonth = -1;
    }

    /**
     * Draws the month of the given date.
     */
    public void refreshCalendar(Calendar calendar) {
        // A clone, so the caller's Calendar is left as it was. Day 1 is needed for the week-start
        // offset below.
        shownMonth = (Calendar) calendar.clone();
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        // Only the first refresh after new data binds it, so later paging does not move the data
        // onto another month.
        if (liveCalendarData != null && liveDataMonth == -1) {
            liveDataMonth = monthKey(shownMonth);
        }

        monthTitleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));

        weekDaysRow.removeAllViews();
        String[] weekDayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int column = 0; column < 7; column++) {
            TextView weekDayView = cellView();
            // getShortWeekdays is indexed 1 to 7. With a Monday start (2), column 0 gives
            // (1+0)%7+1 = 2 (Monday) and column 6 gives (1+6)%7+1 = 1 (Sunday).
            weekDayView.setText(weekDayNames[(firstDayOfWeek - 1 + column) % 7 + 1]);
            weekDayView.setTypeface(Typeface.DEFAULT_BOLD);
            weekDaysRow.addView(weekDayView, new LayoutParams(0, dp(32), 1));
        }

        daysGrid.removeAllViews();
        Calendar day = (Calendar) shownMonth.clone();
        // Steps back to the start of the first week. If day 1 is a Wednesday (4) and weeks start
        // on Sunday (1), (4-1+7)%7 = 3 days back. With a Monday start, 2 days back.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        // Whole weeks are drawn until the day after a week falls outside the shown month. A month
        // ending on the last column gets no extra row, and the first row always holds day 1.
        do {
            LinearLayout week = new LinearLayout(getContext());
            for (int column = 0; column < 7; column++) {
                FrameLayout cell = new FrameLayout(getContext());
                // A 36dp day circle, centred in a 40dp cell.
                cell.addView(dayView(day), new FrameLayout.LayoutParams(dp(36), dp(36), Gravity.CENTER));
                week.addView(cell, new LayoutParams(0, dp(40), 1));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            daysGrid.addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } while (day.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH));
    }

    /**
     * Redraws the shown month without paging to the date's month and without telling the listener.
     */
    public void markDayAsSelectedDay(Date date) {
        selectedDate = date;
        refreshCalendar(shownMonth);
    }

    /**
     * Calendar.add carries the year, so December + 1 gives January of the next year.
     */
    private void changeMonth(int months) {
        Calendar month = (Calendar) shownMonth.clone();
        month.add(Calendar.MONTH, months);
        refreshCalendar(month);
        if (calendarListener != null) {
            // Runs after the refresh, so the listener gets day 1 of the new month.
            calendarListener.onMonthChanged(shownMonth.getTime());
        }
    }

    private TextView dayView(Calendar day) {
        TextView dayView = cellView();
        // Only the month field is compared. The grid only holds the shown month and its two
        // neighbours, so this separates them.
        boolean inShownMonth = day.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH);
        // Overflow days get no background and no click handler. Without showOverflowDate their
        // cells stay blank.
        if (!inShownMonth) {
            if (showOverflowDate) {
                dayView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                dayView.setTextColor(Color.LTGRAY);
            }
            return dayView;
        }

        // Captured for the click handler. It keeps the time of day of the Calendar passed to
        // refreshCalendar.
        final Date date = day.getTime();
        dayView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.TRANSPARENT);
        // For example "6.5" is above the mark and gets the high colour; "3" gets the low colour;
        // "5", "0" or unparsable text stay transparent.
        double workedHours = workedHours(day);
        if (workedHours > WORKED_HOURS_MARK) {
            background.setColor(ContextCompat.getColor(getContext(), R.color.colorWorkedHoursHigh));
            dayView.setTextColor(Color.WHITE);
        } else if (workedHours > 0 && workedHours < WORKED_HOURS_MARK) {
            background.setColor(ContextCompat.getColor(getContext(), R.color.colorWorkedHoursLow));
            dayView.setTextColor(Color.WHITE);
        }
        // The ring is a stroke, so it combines with any fill colour.
        if (selectedDate != null && isSameDay(day, selectedDate)) {
            background.setStroke(dp(2), ContextCompat.getColor(getContext(), R.color.colorPrimary));
            dayView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        dayView.setBackground(background);

        // Selection is redrawn before the listener runs, so the listener sees the new ring already
        // drawn.
        dayView.setOnClickListener(v -> {
            selectedDate = date;
            refreshCalendar(shownMonth);
            if (calendarListener != null) {
                calendarListener.onDateSelected(date);
            }
        });
        return dayView;
    }

    /**
     * The day's worked hours from the calendar data, 0 when there is none for it.
     */
    private double workedHours(Calendar day) {
        // Returns 0 when there is no data or the day belongs to another month. Overflow days never
        // reach here.
        if (liveCalendarData == null || monthKey(day) != liveDataMonth) {
            return 0;
        }
        // Day n reads entry n-1. Data shorter than the month leaves the later days at 0.
        int index = day.get(Calendar.DAY_OF_MONTH) - 1;
        if (index >= liveCalendarData.size()) {
            return 0;
        }
        try {
            return Double.parseDouble(liveCalendarData.get(index).getWorkedHours());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static int monthKey(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    private static boolean isSameDay(Calendar day, Date date) {
        // Compares year and day of year in the default time zone, so two times on the same day
        // match.
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    private TextView headerButton(String arrow) {
        TextView button = new TextView(getContext());
        button.setText(arrow);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        return button;
    }

    private TextView cellView() {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        return cell;
    }

    /**
     * Rounds the pixel size: 48dp at density 2 gives 96px.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
