/*
 * Shows the final registration screen, whose single button leaves the sign-up flow for the home
 * screen.
 */
package com.nortalia.terminer.termin.Register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.swipeActivity.Main2Activity;

/**
 * End of registration: one button that opens the home screen.
 */
public class letsStartActivity extends AppCompatActivity {

    Button startBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lets_start);

        startBtn = findViewById(R.id.letsStartBtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(letsStartActivity.this, Main2Activity.class));
                // Finishing after the start means Back from the home screen does not return here;
                // RegistrationTest checks both the opened class and that this screen is finishing.
                finish();
            }
        });
    }
}
