/*
 * A small stand-in for the chart library's v2 API, written for this app from its callers
 * (the real library's v2 API is not served by the registries these machines reach).
 */
package com.github.mikephil.charting.utils;

/**
 * The chart's drawing area as passed to a ValueFormatter; the callers here never read it.
 */
public class ViewPortHandler {
}
