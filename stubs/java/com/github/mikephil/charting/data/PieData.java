// Stand-in for MPAndroidChart's PieData, written from DashboardFragment's calls: the data set and
// the value-text settings (the app turns value drawing off, so those are only kept).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {

    private final PieDataSet mDataSet;
    private PercentFormatter mValueFormatter;
    private float mValueTextSize;
    private int mValueTextColor;
    private boolean mDrawValues = true;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }
}
