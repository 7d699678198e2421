/*
 * Shows the platform date picker, starting on today's date, inside a support DialogFragment. The
 * chosen date goes to a DatePickerDialogAction as a yyyy-MM-dd string.
 */
package com.seltevel.cctong.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框, 选择结果为 yyyy-MM-dd
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    private DatePickerDialogAction datePickerDialogAction;

    public interface DatePickerDialogAction {
        void setVal(String val);
    }

    public void setDatePickerDialogAction(DatePickerDialogAction datePickerDialogAction) {
        this.datePickerDialogAction = datePickerDialogAction;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // The fragment itself is the OnDateSetListener, so the result comes back through
        // onDateSet.
        return new android.app.DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (datePickerDialogAction != null) {
            // Month is zero-based, hence +1; e.g. month 0 and day 5 are written as 01 and 05.
            datePickerDialogAction.setVal(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, dayOfMonth));
        }
    }
}
