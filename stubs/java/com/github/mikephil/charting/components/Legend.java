// Stand-in for MPAndroidChart's Legend, written from DashboardFragment's calls: PieChart draws it
// as one wrapped, centred row of colour boxes and labels below the pie.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendOrientation { HORIZONTAL }

    public enum LegendPosition { BELOW_CHART_CENTER }

    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_CENTER;
    private boolean mWordWrapEnabled;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace;
    private float mYOffset = 3f;
    private boolean mEnabled = true;

    public void setOrientation(LegendOrientation orientation) {
        mOrientation = orientation;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    /** Spaces and offset are in dp. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public void setYOffset(float offset) {
        mYOffset = offset;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    public float getYOffset() {
        return mYOffset;
    }
}
