// Stand-in for the MPAndroidChart class Easing (not available here): the easing option the app names.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
