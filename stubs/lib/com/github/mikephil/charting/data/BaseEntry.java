// Stand-in for the MPAndroidChart class BaseEntry (not available here): holds a y value.
package com.github.mikephil.charting.data;

public abstract class BaseEntry {

    private final float y;

    public BaseEntry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
