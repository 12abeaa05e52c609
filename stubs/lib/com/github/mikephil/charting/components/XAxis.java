// Stand-in for the MPAndroidChart class XAxis (not available here); its position only concerns drawing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP_INSIDE
    }

    public void setPosition(XAxisPosition position) {
    }
}
