// Stand-in for the HorizontalCalendar library class HorizontalCalendarListener (not available here):
// told which day was tapped.
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public abstract class HorizontalCalendarListener {

    public abstract void onDateSelected(Calendar date, int position);
}
