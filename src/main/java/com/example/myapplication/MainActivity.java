/*
 * Only shows activity_main; as a FragmentActivity it can host the fragment its layout declares.
 */
package com.example.myapplication;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The start: its layout holds HomeFragment.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
