// Stand-in for MPAndroidChart's PieDataSet, written from DashboardFragment's calls: the slices and
// their colours, which PieChart cycles through when there are more slices than colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> mEntries;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private boolean mAutomaticallyDisableSliceSpacing;
    private float mSelectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
        mColors.add(0xFF5B9BD5);
    }

    public void setAutomaticallyDisableSliceSpacing(boolean disable) {
        mAutomaticallyDisableSliceSpacing = disable;
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public List<PieEntry> getEntries() {
        return mEntries;
    }

    public List<Integer> getColors() {
        return mColors;
    }
}
