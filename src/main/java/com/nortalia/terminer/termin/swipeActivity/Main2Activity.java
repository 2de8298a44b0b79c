/*
 * Opens the home screen and sets up the shared bottom bar for it.
 */
package com.nortalia.terminer.termin.swipeActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.bottomNavigationEnable;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

/**
 * Home screen, holding the bottom bar with its home item checked.
 */
public class Main2Activity extends AppCompatActivity {

    BottomNavigationViewEx bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        bar = findViewById(R.id.bottomBar1);
        bottomNavigationEnable bottomNavigationEnable = new bottomNavigationEnable();
        // Passing this activity makes the bar skip reopening the home screen when home is tapped
        // here.
        bottomNavigationEnable.enableNavigation(Main2Activity.this, bar);
        bottomNavigationEnable.animation(bar);
        // The listener never marks items as checked, so each screen checks its own; item 0 is
        // home.
        bar.getMenu().getItem(0).setChecked(true);
    }
}
