// Stand-in for MPAndroidChart's Description, written from DashboardFragment's calls: the chart
// has no description text, so only the switch is kept.
package com.github.mikephil.charting.components;

public class Description {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
