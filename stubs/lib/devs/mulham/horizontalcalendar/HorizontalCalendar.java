// Stand-in for the HorizontalCalendar library class HorizontalCalendar (not available here): fills its
// HorizontalCalendarView with one item a day from the start to the end of the range, today selected
// when it is in the range; a tap on a day selects it and calls the listener's onDateSelected.
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

/**
 * Builds one plain TextView per day across the range, labelled with the fixed pattern "EEE\nd MMM"
 * in the default locale, and marks the selected day only with a light grey background. The
 * library's calendar instead lets its Builder configure each day's top, middle and bottom texts
 * and their colours.
 */
public class HorizontalCalendar {

    private final HorizontalCalendarView m_view;
    private final List<Calendar> m_dates = new ArrayList<>();
    private HorizontalCalendarListener m_listener;
    private int m_selected = -1;

    private HorizontalCalendar(Builder builder) {
        m_view = (HorizontalCalendarView) builder.m_activity.findViewById(builder.m_viewId);
        LinearLayout days = m_view.getDaysLayout();
        int itemWidth = builder.m_activity.getResources().getDisplayMetrics().widthPixels / builder.m_datesOnScreen;
        SimpleDateFormat format = new SimpleDateFormat("EEE\nd MMM");

        Calendar day = (Calendar) builder.m_start.clone();
        Calendar today = Calendar.getInstance();
        int todayPosition = -1;
        while (dayKey(day) <= dayKey(builder.m_end)) {
            if (dayKey(day) == dayKey(today))
                todayPosition = m_dates.size();
            final int position = m_dates.size();
            m_dates.add((Calendar) day.clone());
            TextView item = new TextView(builder.m_activity);
            item.setText(format.format(day.getTime()));
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (m_listener != null)
                        m_listener.onDateSelected((Calendar) m_dates.get(position).clone(), position);
                }
            });
            days.addView(item, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (todayPosition >= 0)
            select(todayPosition);
    }

    private static int dayKey(Calendar c) {
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    private void select(int position) {
        LinearLayout days = m_view.getDaysLayout();
        if (m_selected >= 0) {
            days.getChildAt(m_selected).setSelected(false);
            days.getChildAt(m_selected).setBackgroundColor(Color.TRANSPARENT);
        }
        m_selected = position;
        View item = days.getChildAt(position);
        item.setSelected(true);
        item.setBackgroundColor(Color.LTGRAY);
        m_view.post(new Runnable() {
            @Override
            public void run() {
                m_view.smoothScrollTo(item.getLeft() - (m_view.getWidth() - item.getWidth()) / 2, 0);
            }
        });
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        m_listener = listener;
    }

    public static class Builder {

        private final Activity m_activity;
        private final int m_viewId;
        private Calendar m_start;
        private Calendar m_end;
        private int m_datesOnScreen = 5;

        public Builder(Activity activity, int viewId) {
            m_activity = activity;
            m_viewId = viewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            m_start = startDate;
            m_end = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int count) {
            m_datesOnScreen = count;
            return this;
        }

        public HorizontalCalendar build() {
            return new HorizontalCalendar(this);
        }
    }
}
