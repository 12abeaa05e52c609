/*
 * Defines a LinearLayout that always reports a square measured size, with children still laid out
 * by LinearLayout's own measuring. The side length depends on which dimensions the parent leaves
 * unconstrained.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import gpstracker.lexusingenierie.com.lexustrack.R;

public class SquareLinearLayout extends LinearLayout {

	public SquareLinearLayout(Context context) {
		super(context);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured here with the parent's original specs, before the size is squared.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Both unspecified: default size; both specified: smaller side; otherwise: larger side
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            // When neither side has a limit, both sides take the default_size dimension resource.
            width = height = getContext().getResources().getDimensionPixelSize(R.dimen.default_size);
        } else if (widthMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            // With both sides constrained, the smaller side wins so the square fits, so 300x200
            // becomes 200x200.
            height = width = width > height ? height : width;

        } else {
            // With only one side unconstrained, the larger size wins. For example, width EXACTLY
            // 300 with height UNSPECIFIED 0 gives 300x300.
            height = width = width > height ? width : height;
        }

        // The result must be applied through setMeasuredDimension, or the size computed by super
        // stays in effect.
        setMeasuredDimension(width, height);
    }

}
