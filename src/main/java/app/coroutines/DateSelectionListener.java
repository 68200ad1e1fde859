/*
 * Writes the picked day into the passbook's Calendar, then calls resetToDate on the activity.
 * Calendar.set with year, month and day leaves the other fields, such as hour and minute, as they
 * were.
 */
package app.coroutines;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.evremex.xsi.ui.PassbookActivity;

/**
 * Takes the day picked in the passbook's date picker: the passbook calendar moves to it and the
 * page reloads for that day.
 */
public final class DateSelectionListener implements DatePickerDialog.OnDateSetListener {
    public final PassbookActivity activity;
    public final int kind;

    public DateSelectionListener(PassbookActivity passbookActivity, int kind) {
        this.activity = passbookActivity;
        this.kind = kind;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month is zero-based, as DatePickerDialog gives it and Calendar expects it.
        this.activity.calendar.set(year, month, dayOfMonth);
        this.activity.resetToDate();
    }
}
