package bradafen.lawyerpro.calendar.utils;

import java.util.Date;

/**
 * Told by CustomCalendarView when a day is tapped and when the shown month changes.
 */
public interface CalendarListener {

    void onDateSelected(Date date);

    void onMonthChanged(Date date);
}
