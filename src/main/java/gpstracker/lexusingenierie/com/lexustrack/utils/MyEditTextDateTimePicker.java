/*
 * Binds an EditText to a date dialog and a time dialog, and keeps the picked moment as epoch
 * milliseconds in time. The constructor finds the EditText in the activity, shows the starting
 * time as a hint in the user's timezone, and registers this object as its click listener. The date
 * callback stores the chosen day. The time callback replaces the hour and minute of that stored
 * value. Both rewrite the field text. Callers read the result with getTime, push a value with
 * setUITime and reset with clearInput.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import gpstracker.lexusingenierie.com.lexustrack.MainReportListActivity;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.Calendar;

public class MyEditTextDateTimePicker implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener{

    EditText _editText;
    private Dialog _context;
    private Context _mainContext;
    /**
     * -1 is the starting value, and clearInput sets it back to -1.
     */
    private long time = -1;
    private UserData m_user;
    
    public MyEditTextDateTimePicker(int etID,MainReportListActivity activity, UserData user,long selectedTime) {
        _editText = activity.findViewById(etID);

        m_user = user;
        _editText.setHint(MarkerUtil.getFormatedDate(selectedTime,m_user.getTimezone()));
        setTime(selectedTime);
        _editText.setOnClickListener(this);
        _mainContext = activity;

    }

    /**
     * Unlike setTime, this also rewrites the visible text.
     */
    public void setUITime(long countTime){
        setTime(countTime);
        updateDisplay();
    }
    @Override
    public void onClick(View view) {
        try{
            Calendar cal = Calendar.getInstance();
            // The date dialog opens on yesterday's day of the month, raised to 1 if that falls
            // below 1. On the 1st it shows day 1; on the 15th it shows day 14.
            int day =  cal.get(Calendar.DAY_OF_MONTH) - 1;
            if(day<1) {day =1;}
            DatePickerDialog dateDialog = new DatePickerDialog(_mainContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                    Calendar dateSelected = Calendar.getInstance();
                    dateSelected.set(year,monthOfYear,dayOfMonth);
                    // Calendar.getInstance starts at the current moment, so the chosen day keeps
                    // the current clock time until the time callback replaces hour and minute.
                    time = dateSelected.getTime().getTime();
                    updateDisplay();
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), day);

            TimePickerDialog timeDialog = new TimePickerDialog(
                    _mainContext,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                            Calendar deviceDate = Calendar.getInstance();
                            deviceDate.setTimeInMillis(time);
                            deviceDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
                            deviceDate.set(Calendar.MINUTE,minutes);
                            time = deviceDate.getTime().getTime();

                            updateDisplay();
                        }

                    }, cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE), true);


            dateDialog.setTitle("date");
            timeDialog.setTitle("Time");
            timeDialog.show();



            // The date dialog is shown after the time dialog, so it sits above it. The date is
            // normally picked first, and the time callback then works on the value that onDateSet
            // stored.
            dateDialog.show();
    }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    }

    private void updateDisplay() {
        _editText.setText(MarkerUtil.getFormatedDate(time,null));
    }

    public void setTime(long time){
        this.time = time;
    }

    public long getTime(){
        return this.time;
    }

    public void clearInput() {
        try{_editText.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTime(-1l);
    }

    public EditText getEditText() {
        return _editText;
    }
}
