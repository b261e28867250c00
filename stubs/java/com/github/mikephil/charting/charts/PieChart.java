// Stand-in for MPAndroidChart's PieChart, written from DashboardFragment's calls: a View that draws
// the data set's slices (sized by value, in the set's colours) with the legend below them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no touch handling, so tapping a slice does not highlight it, whereas MPAndroidChart's
 * PieChart highlights the tapped slice by default.
 */
public class PieChart extends View {

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData mData;
    private boolean mDrawHole = true;
    private int mEntryLabelColor = Color.WHITE;
    private boolean mRotationEnabled = true;
    private boolean mDrawCenterText = true;
    private boolean mDrawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    /** Kept only: this chart does not turn by touch. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** Kept only: the app sets no centre text. */
    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    /**
     * onDraw never reads this object, so an enabled description draws nothing in this stub,
     * whereas MPAndroidChart draws the description text in a corner of the chart.
     */
    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas MPAndroidChart draws its no-data text in
        // the middle of the view.
        if (mData == null) {
            return;
        }
        List<PieEntry> entries = mData.getDataSet().getEntries();
        List<Integer> colors = mData.getDataSet().getColors();
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(12f * density);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        if (mLegend.isEnabled()) {
            bottom -= drawLegend(canvas, entries, colors, left, right, bottom, density);
        }

        float total = 0f;
        for (PieEntry entry : entries) {
            total += Math.max(0f, entry.getValue());
        }
        float radius = Math.min(right - left, bottom - top) / 2f - 8f * density;
        if (total <= 0f || radius <= 0f) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.max(0f, entries.get(i).getValue()) / total * 360f;
            mPaint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius / 2f, mPaint);
        }
        // PieData's value texts are never drawn in this stub, whereas MPAndroidChart draws each
        // slice's value when value drawing is enabled.
        if (mDrawEntryLabels) {
            mTextPaint.setColor(mEntryLabelColor);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            angle = 270f;
            for (PieEntry entry : entries) {
                float sweep = Math.max(0f, entry.getValue()) / total * 360f;
                double middle = Math.toRadians(angle + sweep / 2f);
                if (sweep > 0f && entry.getLabel() != null) {
                    canvas.drawText(entry.getLabel(), cx + (float) Math.cos(middle) * radius * 0.7f,
                            cy + (float) Math.sin(middle) * radius * 0.7f, mTextPaint);
                }
                angle += sweep;
            }
        }
    }

    /**
     * Draws a colour box and the label of each entry in centred rows, wrapped to the width, at the
     * bottom; returns the height used.
     */
    private float drawLegend(Canvas canvas, List<PieEntry> entries, List<Integer> colors,
                             float left, float right, float bottom, float density) {
        float box = 8f * density;
        float gap = 4f * density;
        float xSpace = mLegend.getXEntrySpace() * density;
        float lineHeight = Math.max(box, mTextPaint.getFontSpacing());
        List<List<Integer>> lines = new ArrayList<>();
        List<Float> lineWidths = new ArrayList<>();
        List<Integer> line = new ArrayList<>();
        float lineWidth = 0f;
        for (int i = 0; i < entries.size(); i++) {
            float width = box + gap + mTextPaint.measureText(label(entries.get(i)));
            float needed = line.isEmpty() ? width : lineWidth + xSpace + width;
            if (!line.isEmpty() && needed > right - left) {
                lines.add(line);
                lineWidths.add(lineWidth);
                line = new ArrayList<>();
                needed = width;
            }
            line.add(i);
            lineWidth = needed;
        }
        if (!line.isEmpty()) {
            lines.add(line);
            lineWidths.add(lineWidth);
        }
        if (lines.isEmpty()) {
            return 0f;
        }
        float ySpace = mLegend.getYEntrySpace() * density;
        float height = lines.size() * lineHeight + (lines.size() - 1) * ySpace;
        float y = bottom - height;
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (int l = 0; l < lines.size(); l++) {
            float x = (left + right - lineWidths.get(l)) / 2f;
            float middle = y + lineHeight / 2f;
            for (int i : lines.get(l)) {
                mPaint.setColor(colors.get(i % colors.size()));
                canvas.drawRect(x, middle - box / 2f, x + box, middle + box / 2f, mPaint);
                x += box + gap;
                String text = label(entries.get(i));
                canvas.drawText(text, x, middle - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
                x += mTextPaint.measureText(text) + xSpace;
            }
            y += lineHeight + ySpace;
        }
        return height + mLegend.getYOffset() * density;
    }

    private static String label(PieEntry entry) {
        return entry.getLabel() == null ? "" : entry.getLabel();
    }
}
