/*
 * A small stand-in for the chart library's v2 API, written for this app from its callers
 * (the real library's v2 API is not served by the registries these machines reach).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one line, its label and its look. Only colour and line width are drawn.
 */
public class LineDataSet {
    private final List<Entry> entries = new ArrayList<>();
    private String label;
    private int color = 0xFF000000;
    private float lineWidth = 1f;
    private int circleColor;
    private float circleSize;
    private int highLightColor;
    private int valueTextColor;
    private boolean drawFilled;
    private int fillColor;
    private ValueFormatter valueFormatter;

    /**
     * @param entries the first entries, or null for none
     */
    public LineDataSet(List<Entry> entries, String label) {
        if (entries != null) {
            this.entries.addAll(entries);
        }
        this.label = label;
    }

    void addEntry(Entry entry) {
        entries.add(entry);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * @param lineWidth in dp
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
