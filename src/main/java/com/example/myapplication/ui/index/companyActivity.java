package com.example.myapplication.ui.index;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.example.myapplication.R;
import com.example.myapplication.ui.delivery.deliveryFragment;

/**
 * Hosts the company list; the chosen company goes back to the caller as the extra "map".
 */
public class companyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, deliveryFragment.newInstance())
                    .commit();
        }
    }
}
