// Stand-in for the HorizontalCalendar library view HorizontalCalendarView (not available here): a
// horizontal strip, usable from XML, that HorizontalCalendar fills with one TextView a day.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalCalendarView extends HorizontalScrollView {

    private final LinearLayout m_days;

    public HorizontalCalendarView(Context context) {
        this(context, null);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_days = new LinearLayout(context);
        m_days.setOrientation(LinearLayout.HORIZONTAL);
        addView(m_days);
    }

    /** The row holding one item a day. */
    public LinearLayout getDaysLayout() {
        return m_days;
    }
}
