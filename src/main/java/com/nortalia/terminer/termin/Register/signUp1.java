/*
 * Starts the app and takes the first registration step. A signed-in user is sent straight to
 * Main2Activity before any layout is set. Otherwise the screen asks for a name, signs in
 * anonymously, stores the name under users/<UID> and opens signUp2. settings relies on this check:
 * it signs out before returning here, so the name form appears.
 */
package com.nortalia.terminer.termin.Register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.swipeActivity.Main2Activity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

/**
 * First registration step and the app's start. A signed-in user goes straight to Main2Activity;
 * otherwise the name is asked, the user signed in and the name stored under users/<UID>.
 */
public class signUp1 extends AppCompatActivity {

    EditText nameText;
    Button nextBtn;
    FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
        // FirebaseAuth keeps a session across launches, so a returning user skips registration
        // entirely.
        if (mAuth.getCurrentUser() != null) {
            startActivity(new Intent(signUp1.this, Main2Activity.class));
            finish();
            // Returning here skips setContentView and the listeners, which this screen never needs
            // once it is finishing.
            return;
        }

        setContentView(R.layout.activity_sign_up1);

        nameText = findViewById(R.id.nameText);
        nextBtn = findViewById(R.id.nextBtn1);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String name = nameText.getText().toString().trim();
                // Because the text is trimmed first, input such as "   " counts as empty and gets
                // the error instead of a sign-in.
                if (name.equals("")) {
                    nameText.setError("Enter your name");
                    return;
                }

                // The account and its UID exist only from this point on, so the name can be
                // written only inside the success callback.
                mAuth.signInAnonymously().addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        String UID = authResult.getUser().getUid();
                        // The write is not awaited; signUp2 opens at once, and later screens add
                        // further children under the same users/<UID> node.
                        FirebaseDatabase.getInstance().getReference().child("users").child(UID).child("name").setValue(name);

                        startActivity(new Intent(signUp1.this, signUp2.class));
                        finish();
                        // Sets the slide animation for this change of screen; it is called after
                        // finish so it replaces the default transition.
                        overridePendingTransition(R.anim.to_left, R.anim.from_right);
                    }
                });
            }
        });
    }
}
