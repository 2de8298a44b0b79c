/*
 * Handles the second sign-up step: it collects a date of birth, a gender taken from the selected
 * tab and an optional cropped profile picture, and saves them under users/<current uid> in the
 * Firebase Realtime Database. The next button validates the typed day, month and year, computes
 * the age from the year alone, and only when that age is over 17 writes age, birth date, gender
 * and looking_for, then opens signUp3. Tapping the avatar starts the image cropper, whose result
 * comes back in onActivityResult to be uploaded to Firebase Storage and linked from the same node.
 * Both paths put their values into the shared infoMap, so each later write resends everything
 * either path has added.
 */
package com.nortalia.terminer.termin.Register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.swipeActivity.Main2Activity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class signUp2 extends AppCompatActivity {

    FirebaseAuth mAuth;
    String UID;
    DatabaseReference rootRef;
    DatabaseReference profileRef,info;
    Button nextBtn;
   int mAge;
    /**
     * Raw map of the values to write under the user's node. It is never cleared, so each
     * updateChildren call from this activity resends every key put so far, including profileImage
     * after an upload.
     */
    Map infoMap = new HashMap();
    ProgressDialog dialog,dialog2;
    /**
     * Day, month and year are kept as the typed text, and age is the string form of mAge.
     */
    String mDate,mMonth,mYear,age,imageUrl;
    ViewPager container;
    TabLayout genderTabs;
    CircleImageView profile;
    StorageReference profileImageRef;
    private static final int REQUEST_CODE=1;
    /**
     * Index of the selected gender tab: 0 is the first tab (mars icon) and 1 is the second (venus
     * icon).
     */
    int gender;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up2);


        // Page order matters here: position 0 is MaleProfile and 1 is FemaleProfile, and both the
        // tab icons and the gender mapping in the next handler rely on that order.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MaleProfile());
        adapter.addFragment(new FemaleProfile());

        container= findViewById(R.id.pager);
        container.setAdapter(adapter);

        AppBarLayout appBar = findViewById(R.id.appBar);

        genderTabs = findViewById(R.id.genderTabs);
        // Linking the tabs to the pager creates one tab per page, so getTabAt(0) and getTabAt(1)
        // exist only after this call and after both fragments have been added.
        genderTabs.setupWithViewPager(container);
        genderTabs.getTabAt(0).setIcon(R.drawable.mars);
        genderTabs.getTabAt(1).setIcon(R.drawable.venus);

        // Let both tab views wrap their content instead of stretching
        LinearLayout linearLayout1 = (LinearLayout) ((LinearLayout) genderTabs.getChildAt(0)).getChildAt(0);
        // The cast expects the TabLayout's first child to be a LinearLayout strip whose children
        // are the individual tab views.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) linearLayout1.getLayoutParams();
        layoutParams1.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        linearLayout1.setLayoutParams(layoutParams1);

        LinearLayout linearLayout2 = (LinearLayout) ((LinearLayout) genderTabs.getChildAt(0)).getChildAt(1);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)   linearLayout2.getLayoutParams();
        layoutParams2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        linearLayout2.setLayoutParams(layoutParams2);

        final EditText date = findViewById(R.id.datePicker);
        final   EditText month = findViewById(R.id.monthPicker);
        final  EditText year = findViewById(R.id.yearPicker);


        dialog = new ProgressDialog(this);

        mAuth= FirebaseAuth.getInstance();
        // getCurrentUser must be non-null when this screen opens. Its uid fixes both the database
        // node and the storage file name for the whole screen.
        UID = mAuth.getCurrentUser().getUid();
        rootRef= FirebaseDatabase.getInstance().getReference();
        profileRef= FirebaseDatabase.getInstance().getReference().child("users").child(UID);
        info = rootRef.child("users").child(UID);


        profile = findViewById(R.id.profileImage);


        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cropper with guidelines and a square 1:1 frame. The cropped image
                // comes back through onActivityResult with the cropper's own request code.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1,1)
                        .start(signUp2.this);
            }
        });

        nextBtn= findViewById(R.id.nextBtn2);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDate=date.getText().toString();
                mMonth=month.getText().toString();
                mYear=year.getText().toString();

                // The tab position decides gender later: 0 writes male, 1 writes female, and any
                // other value writes neither key.
                gender = genderTabs.getSelectedTabPosition();

                // The checks are nested. The day must be one or two characters, then the month the
                // same, then the year at least four characters and in range. Each failure sets an
                // error on the first bad field and skips the age computation.
                if (!mDate.equals("") && mDate.length()<3) {
                    if (!mMonth.equals("") && mMonth.length()<3) {
                        if (mYear.length() < 4) {
                            year.setError("Enter valid year");
                        } else if (Integer.valueOf(mYear) <= Calendar.getInstance().get(Calendar.YEAR) - 18 && Integer.valueOf(mYear) > 1938) {
                            // The day is checked only against 1 to 31, whatever the month. An
                            // out-of-range day gets an error and the field is reset to 01.
                            if (Integer.valueOf(mDate) > 0 && Integer.valueOf(mDate) <= 31) {
                                if (Integer.valueOf(mMonth) < 13 && Integer.valueOf(mMonth) > 0) {

                                    // Age uses the years only: a birth year 18 below the current
                                    // one gives 18, whatever the day and month.
                                    if (!mYear.equals("")) {
                                        int birthYear = Integer.parseInt(year.getText().toString());
                                        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                                        age =  String.valueOf(currentYear - birthYear);
                                        mAge = currentYear - birthYear;
                                        Log.d("age", "age" + age);
                                    }
                                } else {
                                    month.setError("Enter valid month");
                                }

                            } else {
                                date.setError("Enter the date");
                                date.setText("01");
                            }
                        } else {
                            year.setError("You must be 18 or 18+");
                        }
                    } else {
                        month.setError("Enter the month");
                    }
                } else {
                    date.setError("Enter the date");
                }
                // The write depends on mAge alone. It starts at 0, so nothing is saved until an
                // age of 18 or more has been computed on some click.
                if (mAge>17) {
                    dialog.setMessage("loading ...");
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setIndeterminate(true);
                    dialog.show();

                    infoMap.put("age", mAge);
                    // The three parts are stored as typed, joined with slashes, so any leading
                    // zeros are kept.
                    infoMap.put("date_of_birth", mDate+"/"+mMonth+"/"+mYear);

                    if (gender == 0) {
                        infoMap.put("gender", "male");
                        infoMap.put("looking_for", "female");
                    } else if (gender == 1) {
                        infoMap.put("gender", "female");
                        infoMap.put("looking_for", "male");
                    }

                    // updateChildren merges only the keys in infoMap into users/<uid> and leaves
                    // the node's other children as they are. The next screen opens only after the
                    // write succeeds.
                    profileRef.updateChildren(infoMap).addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            dialog.dismiss();
                            Intent intent1 = new Intent(signUp2.this, signUp3.class);
                            startActivity(intent1);
                            finish();
                            overridePendingTransition(R.anim.to_left, R.anim.from_right);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // When the write fails, the error text is shown and the user is sent
                            // to Main2Activity instead of the next step.
                            Toast.makeText(signUp2.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(signUp2.this, Main2Activity.class);
                            finish();
                            dialog.dismiss();
                            startActivity(intent);
                        }
                            });

                }

            }
        });


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the cropper is handled. A cancelled crop or any other
        // request leaves the screen unchanged.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE &&resultCode == RESULT_OK)
        {

            Log.d("Uri ","Uri"+requestCode+resultCode);

            // The dialog cannot be cancelled, so the spinner stays up until the upload chain ends.
            // Each completion path below dismisses it.
            dialog2= new ProgressDialog(this);
            dialog2.setTitle("Uploading");
            dialog2.setMessage("Uploading ...");
            dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog2.setCancelable(false);
            dialog2.setCanceledOnTouchOutside(false);
            dialog2.show();

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri resultUri = result.getUri();
            // The object is named after the uid, so a second upload replaces the first at
            // profileImage/<uid>.jpg.
            profileImageRef = FirebaseStorage.getInstance().getReference().child("profileImage").child( UID + ".jpg");
            profileImageRef.putFile(resultUri)
                    .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                            // The download URL is requested only after the upload has completed
                            // successfully.
                            if (task.isSuccessful()) {
                                profileImageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {

                                        imageUrl= uri.toString();
                                        infoMap.put("profileImage", imageUrl);
                                        // This write has no completion listener. The single read
                                        // below then fetches the node and shows whatever
                                        // profileImage value it returns.
                                        profileRef.updateChildren(infoMap);

                                        profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                final String url1 = dataSnapshot.child("profileImage").getValue().toString();
                                                Log.d("url","url"+url1);
                                                // Picasso loads the URL read back from the database
                                                // into the round avatar, not the local cropped file.
                                                Picasso.get().load(url1).into(profile);
                                                dialog2.dismiss();
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                dialog2.dismiss();
                                            }
                                        });
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        dialog2.dismiss();
                                        // If fetching the URL fails, the avatar falls back to the
                                        // default user image.
                                        profile.setImageResource(R.drawable.user_image);
                                        Toast.makeText(signUp2.this,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                dialog2.dismiss();
                                // The upload task's exception supplies the message that is shown.
                                Toast.makeText(signUp2.this,task.getException().getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }


    }
}
