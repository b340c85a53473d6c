// Stand-in for Android-PickerView's TimePickerView, written for this project; not the real library.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.GregorianCalendar;

// A DatePicker with a confirm button; the picked day is reported at 00:00 local time.
public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        DatePicker picker = new DatePicker(context);
        PickerDialog.show(context, ok -> {
            if (listener != null) {
                listener.onTimeSelect(new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()).getTime(), ok);
            }
        }, picker);
    }
}
