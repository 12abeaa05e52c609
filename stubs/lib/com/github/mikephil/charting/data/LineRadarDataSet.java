// Stand-in for the MPAndroidChart class LineRadarDataSet (not available here): its line and fill
// settings only concern drawing and are not kept.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class LineRadarDataSet<T extends Entry> extends DataSet<T> {

    public LineRadarDataSet(List<T> values, String label) {
        super(values, label);
    }

    public void setLineWidth(float width) {
    }

    public void setFillColor(int color) {
    }
}
