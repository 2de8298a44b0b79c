/*
 * Handles the final sign-up step: it requires a non-empty self-description, then writes it
 * together with a placeholder first picture entry under users/<current uid>. letsStartActivity
 * opens only once the write succeeds, and a failed write keeps the user here with the error shown
 * in a snackbar.
 */
package com.nortalia.terminer.termin.Register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nortalia.terminer.termin.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class signUp4 extends AppCompatActivity {

    Button startBtn;
    String summary,UID;
    EditText summaryText;
    ProgressDialog dialog;
    ConstraintLayout layout;

    DatabaseReference profileData;
    FirebaseAuth mAuth;

    /**
     * Raw map passed to updateChildren. Its keys may be child paths relative to the user's node.
     */
    Map infoMap = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up4);

        mAuth = FirebaseAuth.getInstance();
        UID = mAuth.getCurrentUser().getUid();
        profileData = FirebaseDatabase.getInstance().getReference().child("users").child(UID);

        startBtn= findViewById(R.id.nextBtn4);
        summaryText = findViewById(R.id.summaryText);
        layout= findViewById(R.id.layout2);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is rejected, so text made only of spaces passes.
                if (summaryText.getText().length()==0){
                    Snackbar.make(layout,"Enter something about you",Snackbar.LENGTH_SHORT)
                            .show();
                }
                else {

                    // A new dialog is created on each click, and the listeners close the one
                    // currently held in the field.
                    dialog = new ProgressDialog(signUp4.this);
                    dialog.setMessage("Loading");
                    // The user cannot dismiss the dialog; the success or failure listener closes it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    summary = summaryText.getText().toString();
                    infoMap.put("summary", summary);
                    // The key is a path, so this sets pics/0 under the user's node to the string
                    // addImage without replacing other children of pics.
                    infoMap.put("pics/0/","addImage");
                    // Navigation waits for the write to succeed, and finish() stops the user from
                    // returning to this step.
                    profileData.updateChildren(infoMap).addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            dialog.dismiss();
                            Intent intent = new Intent(signUp4.this, letsStartActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.from_right, R.anim.to_left);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The dialog closes and the summary stays in the field, so the user
                            // can tap again to retry.
                            dialog.dismiss();
                            Snackbar.make(layout,e.getLocalizedMessage(),Snackbar.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        });
        }
    }
