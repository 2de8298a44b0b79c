/*
 * Lets the signed-in user edit four text fields of the profile stored at users/<UID>. onCreate
 * reads that node once and fills each EditText whose child exists, while the save button writes
 * all four fields back in one update. The screen closes only after the write succeeds, so the user
 * cannot leave through the button with unsaved changes.
 */
package com.nortalia.terminer.termin.profileActivity.ownProfile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nortalia.terminer.termin.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the signed-in user's summary, job, school and religion under users/<UID>.
 */
public class ownProfile extends AppCompatActivity {

    EditText summaryText, jobText, schoolText, religionText;
    Button saveBtn;
    DatabaseReference profileRef;
    FirebaseAuth mAuth;
    String UID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_profile);

        summaryText = findViewById(R.id.ownSummary);
        jobText = findViewById(R.id.ownJob);
        schoolText = findViewById(R.id.ownSchool);
        religionText = findViewById(R.id.ownReligion);
        saveBtn = findViewById(R.id.ownSaveBtn);

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; profileRef is shared by the load and the save.
        UID = mAuth.getCurrentUser().getUid();
        profileRef = FirebaseDatabase.getInstance().getReference().child("users").child(UID);

        // A single read, not a live listener, so later changes elsewhere do not overwrite what the
        // user is typing.
        profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each field is optional; a missing child leaves its box as laid out, and toString
                // also turns a stored number into text.
                if (dataSnapshot.hasChild("summary")) {
                    summaryText.setText(dataSnapshot.child("summary").getValue().toString());
                }
                if (dataSnapshot.hasChild("job")) {
                    jobText.setText(dataSnapshot.child("job").getValue().toString());
                }
                if (dataSnapshot.hasChild("school")) {
                    schoolText.setText(dataSnapshot.child("school").getValue().toString());
                }
                if (dataSnapshot.hasChild("religion")) {
                    religionText.setText(dataSnapshot.child("religion").getValue().toString());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four keys are always sent, so a cleared box stores "" rather than removing
                // the child; other children such as name or pics are untouched by updateChildren.
                Map infoMap = new HashMap();
                infoMap.put("summary", summaryText.getText().toString());
                infoMap.put("job", jobText.getText().toString());
                infoMap.put("school", schoolText.getText().toString());
                infoMap.put("religion", religionText.getText().toString());
                // The screen stays open when the write fails, since only the success listener
                // closes it.
                profileRef.updateChildren(infoMap).addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        finish();
                    }
                });
            }
        });
    }
}
