/*
 * Holds the hours summary that Gson reads from the server's JSON: billable, non-billable and total
 * hours for the day, the week and the month. Every value stays the server's text and is never
 * parsed or summed here.
 */
package bradafen.lawyerpro.calendar.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Billable, non-billable and total hours of the day, week and month of a date. All are text,
 * shown as the server sends them.
 */
public class ActivityHoursModel {

    /**
     * Each field starts as "", so a key absent from the JSON reads as empty text, not null, when
     * Gson builds the object through its no-argument constructor.
     */
    @SerializedName("TodayHours")
    @Expose
    private String todayHours = "";
    @SerializedName("WeekHours")
    @Expose
    private String weekHours = "";
    @SerializedName("MonthHours")
    @Expose
    private String monthHours = "";
    @SerializedName("TodayNonBillableHours")
    @Expose
    private String todayNonBillableHours = "";
    @SerializedName("WeekNonBillableHours")
    @Expose
    private String weekNonBillableHours = "";
    @SerializedName("MonthNonBillableHours")
    @Expose
    private String monthNonBillableHours = "";
    /**
     * The totals are separate keys, not worked out here from the billable and non-billable values.
     */
    @SerializedName("TodayTotal")
    @Expose
    private String todayTotal = "";
    @SerializedName("WeekTotal")
    @Expose
    private String weekTotal = "";
    @SerializedName("MonthTotal")
    @Expose
    private String monthTotal = "";

    /**
     * The getters return the text unchanged, with no formatting or unit added.
     */
    public String getTodayHours() {
        return todayHours;
    }

    public String getWeekHours() {
        return weekHours;
    }

    public String getMonthHours() {
        return monthHours;
    }

    public String getTodayNonBillableHours() {
        return todayNonBillableHours;
    }

    public String getWeekNonBillableHours() {
        return weekNonBillableHours;
    }

    public String getMonthNonBillableHours() {
        return monthNonBillableHours;
    }

    public String getTodayTotal() {
        return todayTotal;
    }

    public String getWeekTotal() {
        return weekTotal;
    }

    public String getMonthTotal() {
        return monthTotal;
    }
}
