// Part of the Android-PickerView stand-in, written for this project; not the real library.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

// The dialog both pickers show: their views above a confirm button that reports, then closes.
final class PickerDialog {
    interface OnConfirm {
        void onConfirm(View button);
    }

    static void show(Context context, OnConfirm onConfirm, View... content) {
        Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        for (View view : content) {
            root.addView(view);
        }
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            onConfirm.onConfirm(ok);
            dialog.dismiss();
        });
        root.addView(ok);
        dialog.setContentView(root);
        dialog.show();
    }
}
