/*
 * A small stand-in for the chart library's v2 API, written for this app from its callers
 * (the real library's v2 API is not served by the registries these machines reach).
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of a chart and its x labels.
 */
public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<>();
    private final List<String> xVals = new ArrayList<>();

    public void addDataSet(LineDataSet set) {
        dataSets.add(set);
    }

    /**
     * @return the data set at index, or null when there is none
     */
    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    public int getXValCount() {
        return xVals.size();
    }

    /**
     * Adds the entry to the data set at dataSetIndex; does nothing when there is no such set.
     */
    public void addEntry(Entry entry, int dataSetIndex) {
        LineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null) {
            set.addEntry(entry);
        }
    }
}
