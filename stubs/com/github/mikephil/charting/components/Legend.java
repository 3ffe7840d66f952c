/*
 * A small stand-in for the chart library's v2 API, written for this app from its callers
 * (the real library's v2 API is not served by the registries these machines reach).
 */
package com.github.mikephil.charting.components;

/**
 * How the chart's legend looks. The stand-in chart keeps it but does not draw it.
 */
public class Legend {

    public enum LegendForm {
        CIRCLE
    }

    private LegendForm form = LegendForm.CIRCLE;
    private float formSize;
    private int textColor;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
