/*
 * Signs the user out and returns to the first registration screen, with nothing of the old session
 * left on the back stack.
 */
package com.nortalia.terminer.termin.profileActivity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.Register.signUp1;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Settings: logging out signs the user out and returns to the start with the back stack cleared.
 */
public class settings extends AppCompatActivity {

    Button logoutBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        logoutBtn = findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signing out first matters: signUp1 sends a still signed-in user straight back to
                // Main2Activity.
                FirebaseAuth.getInstance().signOut();
                Intent intent = new Intent(settings.this, signUp1.class);
                // NEW_TASK together with CLEAR_TASK removes every activity of the old session, so
                // Back cannot return to a signed-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
