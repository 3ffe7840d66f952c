/*
 * A small stand-in for the chart library's v2 API, written for this app from its callers
 * (the real library's v2 API is not served by the registries these machines reach).
 */
package com.github.mikephil.charting.data;

/**
 * One point of a line: a value at an x index.
 */
public class Entry {
    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
