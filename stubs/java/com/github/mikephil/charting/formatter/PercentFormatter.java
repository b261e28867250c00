// Stand-in for MPAndroidChart's PercentFormatter, written from DashboardFragment's calls: only
// handed to PieData, whose values the app does not draw.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
