/*
 * Shows the signed-in user's profile: name and age, a profile picture, and a grid of gallery
 * pictures read from users/<UID>/pics. onCreate wires the views and starts two one-time reads of
 * the user node, one filling galleryList for the adapter and one filling the header. It also
 * prepares a storage file reference that onActivityResult later uploads the picked image to.
 * Tapping the first tile opens an image picker, and long-pressing it clears the gallery. After an
 * upload or a clear, the activity finishes and restarts itself so that onCreate re-reads the
 * database.
 */
package com.nortalia.terminer.termin.profileActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.bottomNavigationEnable;
import com.nortalia.terminer.termin.profileActivity.ownProfile.ownProfile;
import com.nortalia.terminer.termin.profileActivity.settings.settings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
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
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class profileActivity extends AppCompatActivity {


    BottomNavigationViewEx bar;
    CardView profileBtn;

    ImageView settingBtn;

    TextView eName;
    GridView imageGallery;

    FirebaseAuth mAuth;

    /**
     * Id of the signed-in user; it keys both the database node and the storage folder.
     */
    String UID;

    DatabaseReference userRef;

    DatabaseReference imageRefs;

    DatabaseReference getImageRef;

    CircleImageView eProfile;

    ProgressBar progressBar;

    String name;
    String age;
    /**
     * Value of the last child read from pics, or null when the read found no pics node;
     * onActivityResult uses it to decide whether the add tile must be written first.
     */
    String pic1;
    String profileUri;

    /**
     * Storage file for the next upload, named from pushID; it is set once per activity instance in
     * onCreate.
     */
    StorageReference imageRef;

    String pushID;

    String imageUrl;
    /**
     * The same list instance is handed to the adapter, so adding to it and calling
     * notifyDataSetChanged updates the grid.
     */
    ArrayList<galleryModel> galleryList = new ArrayList<>();

    galleryAdapter2 adapter;



    /**
     * Request code passed to the picker and checked again in onActivityResult.
     */
    static final int rc = 1;


    AdView profileBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);


        mAuth = FirebaseAuth.getInstance();
        // A user must be signed in before this activity starts, since getCurrentUser() returns
        // null otherwise.
        UID = mAuth.getCurrentUser().getUid();

        //ads
        addAd();


        //bars
        bar = findViewById(R.id.bottomBar3);
        bottomNavigationEnable bottomNavigationEnable = new bottomNavigationEnable();

        settingBtn = findViewById(R.id.settingBtn);
        profileBtn = findViewById(R.id.profileCard);

        progressBar = findViewById(R.id.profileProgress);


        //profile
        eName = findViewById(R.id.eName);
        eProfile = findViewById(R.id.eProfile);

        //gallery
        imageGallery = findViewById(R.id.gridGallery);
        adapter = new galleryAdapter2(this, galleryList);
        imageGallery.setAdapter(adapter);


        getImageRef = FirebaseDatabase.getInstance().getReference().child("users").child(UID);
        // Reads pics only once; later changes reach the grid only through the restart after an
        // upload or a clear.
        getImageRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Log.d("no ", "child " + dataSnapshot);
                if (dataSnapshot.hasChild("pics")) {
                    // Children are visited in key order, so the add tile stored at key 0 becomes
                    // grid position 0.
                    for (DataSnapshot imageSnapshot : dataSnapshot.child("pics").getChildren()) {


                        pic1 = imageSnapshot.getValue().toString();
                        Log.d("image", "image" + pic1);


                        galleryModel model = new galleryModel(pic1);
                        galleryList.add(model);
                        adapter.notifyDataSetChanged();

                    }

                } else {
                    // A single model with a null URL keeps one tile in the grid, and the adapter
                    // draws no picture for it.
                    pic1 = null;
                    galleryModel model = new galleryModel(pic1);
                    galleryList.add(model);
                    adapter.notifyDataSetChanged();

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        bottomNavigationEnable.enableNavigation(profileActivity.this, bar);
        bottomNavigationEnable.animation(bar);
        // Marks the third navigation item as the current screen.
        bar.getMenu().getItem(2).setChecked(true);


        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(profileActivity.this, ownProfile.class);
                startActivity(intent);
                overridePendingTransition(R.anim.down_to_up, R.anim.center_to_up);


            }
        });


        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(profileActivity.this, settings.class);
                startActivity(intent);
                overridePendingTransition(R.anim.down_to_up, R.anim.center_to_up);

            }
        });


        imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The add tile counts toward the size: with the tile and four pictures the size is
                // 5, so one more upload is allowed at key 5; at size 6 every tap only shows the
                // toasts.
                if (galleryList.size() <= 5) {


                    // Only position 0 opens the picker; taps on other tiles do nothing while under
                    // the limit.
                    if (position == 0) {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Add picture"), rc);

                        adapter.notifyDataSetChanged();

                    }


                } else {

                    Toast.makeText(profileActivity.this, "You can only add five pictures", Toast.LENGTH_SHORT).show();
                    Toast.makeText(profileActivity.this, "Hold on the first image to delete all images", Toast.LENGTH_SHORT).show();


                }

            }
        });

        imageGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    // The whole pics node is removed first, then key 0 is rewritten, so only the
                    // add tile remains.
                    getImageRef.child("pics").removeValue();
                    Toast.makeText(profileActivity.this, "All images are deleted ...", Toast.LENGTH_SHORT).show();

                    getImageRef.child("pics").child("0").setValue("addImage");

                    Intent intent = new Intent(profileActivity.this, profileActivity.class);
                    finish();
                    // The restart runs onCreate again, so the grid is rebuilt from the emptied
                    // node.
                    startActivity(intent);

                }

                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });


        //load data from database

        userRef = FirebaseDatabase.getInstance().getReference().child("users").child(UID);
        // Fills the header; runs independently of the gallery read and may finish before or after
        // it.
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Log.d("name in ", " name" + dataSnapshot);

                // The user node must contain name and age, because getValue() returns null for a
                // missing child and toString() would then throw.
                name = dataSnapshot.child("name").getValue().toString();

                age = dataSnapshot.child("age").getValue().toString();


                if (dataSnapshot.hasChild("profileImage")) {
                    profileUri = dataSnapshot.child("profileImage").getValue().toString();
                }

                eName.setText(name + ", " + age);

                //progress bar visible
                progressBar.setVisibility(View.VISIBLE);

                // The progress bar is hidden on each branch: in both Picasso callbacks, or at once
                // when no profile image is stored.
                if (profileUri != null) {


                    Picasso.get().load(profileUri).into(eProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {

                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(profileActivity.this, "Error : " + e.getLocalizedMessage()
                                    , Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {

                    progressBar.setVisibility(View.INVISIBLE);
                    eProfile.setImageResource(R.drawable.nopic);
                    eProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {


            }
        });


        // push() only generates a unique key on the client; the key is used here just to name the
        // storage file.
        imageRefs = FirebaseDatabase.getInstance().getReference().child("user").child(UID).child("pics").child("pic").push();
        pushID = imageRefs.getKey();

        // Each activity instance gets a new key, so each upload after a restart goes to a new file
        // instead of overwriting the previous one.
        imageRef = FirebaseStorage.getInstance().getReference().child("pics").child(UID).child(pushID + ".jpg");

    }

    private void addAd() {
        // Initializes Mobile Ads before the banner request is built and loaded.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");


        profileBanner = findViewById(R.id.profileBanner);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build();
        profileBanner.loadAd(adRequest);
    }

    //onActivity result

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The dialog is shown for every result, even a cancelled pick, and each path below
        // dismisses it; it cannot be cancelled, so the user waits for the upload to finish.
        final ProgressDialog dialog;
        dialog = new ProgressDialog(this);
        dialog.setMessage("Uploading ...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();


        if (requestCode == rc && resultCode == RESULT_OK) {


            // The content URI of the picked image, streamed straight to storage by putFile.
            final Uri pickedUri = data.getData();


            imageRef.putFile(pickedUri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                    if (task.isSuccessful()) {


                        // The download URL can be fetched only after the upload has finished, so
                        // it is requested inside the completion callback.
                        profileActivity.this.imageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                dialog.dismiss();


                                // The new picture's key is the current list size; for example, a
                                // list holding the add tile and one picture has size 2, so the
                                // picture is written at key 2.
                                String size = String.valueOf(galleryList.size());

                                Log.d("length", "length" + size);


                                imageUrl = uri.toString();

                                // This writes under users/<UID>/pics, the same node the gallery
                                // reads. Without a pics node the empty tile stands for key 0, so
                                // the add tile is written there first.
                                if (pic1 == null) {
                                    userRef.child("pics").child("0").setValue("addImage");
                                }
                                // With no pics node the list holds one null model, so size is 1:
                                // the add tile goes to key 0 and the picture to key 1.
                                userRef.child("pics").child(size).setValue(imageUrl);

                                imageGallery.invalidateViews();


                                adapter.notifyDataSetChanged();


                                // galleryList is not appended to here. The restart re-reads the
                                // node so the new picture appears.
                                Intent intent = new Intent(profileActivity.this, profileActivity.class);
                                // Finishing before starting the new instance leaves one copy of
                                // this screen, and the new onCreate reads the updated pics node
                                // and a fresh push key.
                                finish();
                                startActivity(intent);


                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                dialog.dismiss();
                                Toast.makeText(profileActivity.this, "Error", Toast.LENGTH_SHORT).show();
                            }
                        });


                    } else {

                        dialog.dismiss();

                        Toast.makeText(profileActivity.this, "Error", Toast.LENGTH_SHORT).show();

                    }

                }
            });
        } else {


            dialog.dismiss();
        }


    }
}
