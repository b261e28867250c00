package bradafen.lawyerpro.calendar.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Worked hours of one day. The calendar data holds one per day of the month, from day 1.
 */
public class CalendarModel {

    /**
     * Hours as a decimal number, for example "6.5".
     */
    @SerializedName("WorkedHours")
    @Expose
    private String workedHours = "";

    public String getWorkedHours() {
        return workedHours;
    }
}
