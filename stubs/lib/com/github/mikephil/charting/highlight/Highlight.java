// Stand-in for the MPAndroidChart class Highlight (not available here): passed to markers; no members used.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
