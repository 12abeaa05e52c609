/*
 * Turns an EditText into a date field: a click opens a DatePickerDialog preset to today, and the
 * chosen date is shown as day/month/year and stored as epoch milliseconds. getTime returns -1
 * until a date is set and again after clearInput. setUITime can also be called directly to preset
 * a date. Only year, month and day are set on a Calendar that starts at the current moment, so the
 * stored milliseconds keep the time of day at which the date was set.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import gpstracker.lexusingenierie.com.lexustrack.MainReportListActivity;

import java.util.Calendar;
import java.util.TimeZone;

public class MyEditTextDatePicker implements android.view.View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    EditText _editText;
    private int _day;
    private int _month;
    private int _year;
    private Context _mainContext;
    private Dialog _dialog;
    /**
     * -1 means no date chosen.
     */
    private long time = -1;

    public MyEditTextDatePicker(int resid,
                                MainReportListActivity context) {
        // The view must exist in the activity's layout, or setting the listener throws.
        _editText = context.findViewById(resid);
        _editText.setOnClickListener(this);
        _mainContext = context;
    }

    /**
     * The field is looked up inside the dialog, while the picker dialog itself opens on
     * mainContext.
     */
    public MyEditTextDatePicker(Dialog dialog,int resid, Context mainContext) {
        // A failed lookup is only printed, leaving the field null.
        try {
            _editText = dialog.findViewById(resid);
            _editText.setOnClickListener(this);
            _dialog = dialog;
            _mainContext = mainContext;
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        setUITime(year, monthOfYear, dayOfMonth);
    }

    public void setUITime(int year, int monthOfYear,
            int dayOfMonth) {
        _year = year;
        _month = monthOfYear;
        _day = dayOfMonth;

        // The Calendar starts at now and only its date fields are replaced, so picking 5 March at
        // 14:30 stores 5 March 14:30 local time.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        setTime(calendar.getTimeInMillis());
        updateDisplay();
    }
        
    @Override
    public void onClick(View v) {
        try {
            Calendar instance = Calendar.getInstance(TimeZone.getDefault());
            // The picker always opens on today, not on the date chosen before.
            DatePickerDialog dlg = new DatePickerDialog(
                    _mainContext, this,
                    instance.get(Calendar.YEAR), instance
                            .get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
            dlg.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void updateDisplay() {
        // The month is shifted by one for display, so monthOfYear 0 with day 5 shows "5/1/", then
        // the year and a trailing space.
        _editText.setText(
            new StringBuilder()
                    // Month is 0 based so add 1
                    .append(_day).append("/").append(_month + 1).append("/")
                    .append(_year).append(" "));
    }

    public void setTime(long t) {
        time = t;
    }

    public long getTime() {
        return time;
    }

    public void clearInput(){
        try {
            _editText.setText("");
        }catch(Exception e){
            e.printStackTrace();
        }
        // The stored time is reset even if clearing the text threw.
        setTime(-1);
    }

    public EditText getEditText(){
        return _editText;
    }
}
