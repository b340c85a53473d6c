// Stand-in for Android-PickerView's OptionsPickerView, written for this project; not the real library.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

// A dialog with a title, three linked NumberPickers and a confirm button.
public class OptionsPickerView<T> {
    private final Context context;
    private final String title;
    private final OnOptionsSelectListener listener;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(Context context, String title, OnOptionsSelectListener listener) {
        this.context = context;
        this.title = title;
        this.listener = listener;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
    }

    public void show() {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        NumberPicker p1 = new NumberPicker(context), p2 = new NumberPicker(context), p3 = new NumberPicker(context);
        for (NumberPicker p : new NumberPicker[] {p1, p2, p3}) {
            row.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(p1, items1);
        fill(p2, at(items2, 0));
        fill(p3, at(at(items3, 0), 0));
        p1.setOnValueChangedListener((p, old, v) -> {
            fill(p2, at(items2, v));
            fill(p3, at(at(items3, v), 0));
        });
        p2.setOnValueChangedListener((p, old, v) -> fill(p3, at(at(items3, p1.getValue()), v)));
        PickerDialog.show(context, ok -> {
            if (listener != null) {
                listener.onOptionsSelect(p1.getValue(), p2.getValue(), p3.getValue(), ok);
            }
        }, titleView, row);
    }

    private static <E> List<E> at(List<List<E>> lists, int i) {
        return lists != null && i >= 0 && i < lists.size() ? lists.get(i) : null;
    }

    // Shows the items' text at index 0; an empty or missing list shows a single blank entry.
    private static void fill(NumberPicker picker, List<?> items) {
        // A null or empty level still shows a picker with one blank entry and reports index 0 for
        // it, whereas the library hides the wheel of a level whose list is null.
        int n = items == null ? 0 : items.size();
        String[] names = new String[Math.max(n, 1)];
        names[0] = "";
        for (int i = 0; i < n; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
    }
}
