/*
 * A marker popup for MPAndroidChart that shows the highlighted value as a whole number and sizes
 * its box to fit. Candle entries show their high and other entries show y. The box is square when
 * the text is short and widens when it is longer.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import gpstracker.lexusingenierie.com.lexustrack.R;

/**
 * Custom implementation of the MarkerView.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    private RelativeLayout tvLayout;
    public MyMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);
        tvLayout = findViewById(R.id.tvLayout);
        tvContent = findViewById(R.id.tvContent);


    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            tvContent.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            String yValue=Utils.formatNumber(e.getY(), 0, true);
            // This is 40dp in pixels, rounded to the nearest pixel. At density 2.0, 40*2+0.5 =
            // 80.5, which gives 80.
            int width = (int) (40 * getContext().getResources().getDisplayMetrics().density + 0.5f);

            // Values over five characters keep the fixed height but let the width wrap the text.
            // Shorter values get a square box of that size.
            if(yValue.length()>5){
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                        ,width );
                tvLayout.setLayoutParams(layoutParams);


            }
            else{
             RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,width );
                tvLayout.setLayoutParams(layoutParams);}
              tvContent.setText(yValue);
         }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
         // Shifts the marker left by half its width and up by its full height, so it sits centred
         // above the highlighted point.
         return new MPPointF(-( getWidth() / 2), -getHeight());
    }



}
