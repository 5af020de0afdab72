/*
 * Builds one plain TextView per step, in list order, with the time and the status on two lines.
 */
package com.example.myapplication.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myapplication.ui.StepModel;

import java.util.List;

/**
 * Shows a shipment's steps top to bottom, one row (time, status) per step.
 */
public class MyVerticalStepView extends LinearLayout {

    public MyVerticalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSteps(List<StepModel> steps) {
        // Clearing first means each call replaces the shown steps instead of adding to them.
        removeAllViews();
        for (StepModel step : steps) {
            TextView row = new TextView(getContext());
            row.setText(step.getTime() + "\n" + step.getStatus());
            // Padding is in pixels, not dp.
            row.setPadding(0, 12, 0, 12);
            addView(row);
        }
    }
}
