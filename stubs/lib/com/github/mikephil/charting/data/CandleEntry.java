// Stand-in for the MPAndroidChart class CandleEntry (not available here): an entry with a high value
// (the app only tests for it and reads getHigh).
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float high;

    public CandleEntry(float x, float high) {
        super(x, high);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
