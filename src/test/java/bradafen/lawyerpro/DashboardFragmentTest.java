/*
 * Tests the landing screen's Dashboard tab: the count tiles, the billed and realised amounts, the
 * team spinner and the billed-hours pie chart, plus the list the clients tile opens. Time entries
 * are added to the server's "activities" table before the screen opens. The test waits on each
 * figure as its reply lands, then runs a chart search through the year, month and team spinners.
 * Chart text is captured by drawing the chart onto a recording Canvas in legend. A second test
 * closes the screen while the server store is locked, so every reply reaches a destroyed screen.
 */
package bradafen.lawyerpro;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import bradafen.lawyerpro.dashboard.ui.DashboardDrillDownScreen;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.select;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static bradafen.lawyerpro.TestHelpers.waitForQuietCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Dashboard tab of the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    @Test
    public void theTilesAndChartsShowTheFirmsFiguresAndASearchRedrawsAChart() throws Exception {
        FirmServer server = signedIn();
        // March 2021 at Acme: Neha (Corporate) billed 3 hours, Rahul (Litigation and Corporate)
        // has 1 hour unbilled, Vikram (Litigation only) 4 hours unbilled.
        server.store().table("activities").add(time(901, 13, "03.00", "Billed"));
        server.store().table("activities").add(time(902, 14, "01.00", "Unbilled"));
        server.store().table("activities").add(time(903, 12, "04.00", "Unbilled"));

        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();

        TextView contacts = landing.findViewById(R.id.total_contacts_view);
        // The tile holds the number and its caption in one text, split by a newline.
        waitFor(() -> contacts.getText().toString().equals("5\nTotal Contacts") ? true : null);
        assertEquals("3\nTotal Clients", text(landing, R.id.total_clients_view));
        waitFor(() -> text(landing, R.id.closed_data_view).equals("1") ? true : null);
        // All matters equal open plus closed: 4 + 1 = 5.
        assertEquals("5", text(landing, R.id.all_data_view));
        assertEquals("4", text(landing, R.id.open_data_view));
        // Invoices of the last twelve months: 150000 + 60000 + 45000 billed, 175000 received.
        waitFor(() -> text(landing, R.id.billed_amount_view).endsWith("255,000 INR") ? true : null);
        assertTrue(text(landing, R.id.realised_view).contains("175,000 INR\nRealised"));
        // The spinner fills from a later reply, so the wait lasts until it holds 3 entries. The
        // entry at position 2 is then checked by name.
        Spinner teams = waitFor(() -> {
            Spinner s = landing.findViewById(R.id.team_2);
            return s.getCount() == 3 ? s : null;
        });
        assertEquals("Corporate", teams.getItemAtPosition(2));

        PieChart billed = landing.findViewById(R.id.billable_pie_chart);
        // The startup chain loads this chart last; a reply of it landing after the search would overwrite it.
        waitFor(() -> legend(billed).isEmpty() ? null : true);
        select(landing.findViewById(R.id.year_2), "2021");
        select(landing.findViewById(R.id.month_2), "March");
        // Selecting the team restricts the chart to its members. The member with only 4 unbilled
        // hours drops out, leaving 3 billed and 1 unbilled: 3 of 4 is 75% billed and 25% unbilled.
        select(landing.findViewById(R.id.team_2), "Corporate");
        landing.findViewById(R.id.search_2).performClick();
        // The list must match exactly, in order, so the chart draws no other text through the
        // captured drawText.
        waitFor(() -> legend(billed).equals(listOf("Billed (75%)", "Unbilled (25%)")) ? true : null);

        // The clients tile opens their list: the three contacts with a matter.
        landing.findViewById(R.id.total_clients_view).performClick();
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(DashboardDrillDownScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("Clients", intent.getStringExtra("dashboard_type"));
        DashboardDrillDownScreen clients = Robolectric.buildActivity(DashboardDrillDownScreen.class, intent).setup().get();
        RecyclerView list = clients.findViewById(R.id.main_recycler);
        waitFor(() -> shows(list, "Orion Textiles Pvt Ltd") ? true : null);
        // Three rows: only contacts with a matter count as clients. The two seeded people without
        // one are left out.
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(shows(list, "Mr. Karan Shah"));
    }

    @Test
    public void leavingTheLandingScreenWhileTheDashboardLoadsIsQuiet() throws Exception {
        FirmServer server = signedIn();
        // The server answers nothing while the test holds its data: Back is pressed before the
        // dashboard's first figures come.
        synchronized (server.store()) {
            Robolectric.buildActivity(TabbedActivity.class).setup().pause().stop().destroy();
        }
        // The replies come to a closed screen; none of them may bring the app down.
        waitForQuietCalls();
    }

    /**
     * Worked and billable hours are set to the same string, so the billed share depends only on
     * billStatus.
     */
    private static JsonObject time(long id, long userId, String hours, String billStatus) {
        JsonObject a = new JsonObject();
        a.addProperty("ActivityId", id);
        a.addProperty("ActivityFlag", "Time");
        a.addProperty("UserId", userId);
        a.addProperty("MatterId", 2);
        a.addProperty("ActivityDate", "10 Mar 2021");
        a.addProperty("WorkedHours", hours);
        a.addProperty("BillableHours", hours);
        a.addProperty("Rate", "1000");
        a.addProperty("BillStatus", billStatus);
        return a;
    }

    private static String text(TabbedActivity landing, int id) {
        return ((TextView) landing.findViewById(id)).getText().toString();
    }

    /**
     * Builds a mutable list for comparing with legend's result. List.equals compares size and
     * elements in order.
     */
    private static List<String> listOf(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) list.add(item);
        return list;
    }

    /** The legend lines the chart draws. */
    private static List<String> legend(PieChart chart) {
        List<String> drawn = new ArrayList<>();
        // The anonymous Canvas overrides only this four-argument drawText. Any text the chart
        // draws through another overload is not recorded.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        // Drawing synchronously onto the recording Canvas returns what the chart would show now,
        // without any layout pass or screen.
        chart.draw(canvas);
        return drawn;
    }
}
