/*
 * Only sets activity_agreement, whose first content child HomeTest expects to show
 * R.string.agreement_text.
 */
package com.example.myapplication.ui.index;

import android.app.Activity;
import android.os.Bundle;

import com.example.myapplication.R;

public class agreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }
}
