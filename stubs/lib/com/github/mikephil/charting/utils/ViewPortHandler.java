// Stand-in for the MPAndroidChart class ViewPortHandler (not available here): a formatter parameter; no members used.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
