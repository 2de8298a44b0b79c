/*
 * Shows another user's profile, chosen by the "key" intent extra, and keeps it in step with that
 * user's node under "users" in Firebase Realtime Database. A persistent listener fills the name,
 * country, summary, optional school, religion and job rows, online status and profile picture.
 * When the profile has coordinates, it then reads the signed-in user's own node once and passes
 * both positions to distanceFinder, which leaves its result in fDistance just before the distance
 * label is set. A separate one-time read loads the "pics" children into photoList, which
 * galleryAdapter holds by reference, so notifying the adapter is enough to redraw the gallery.
 * Long-pressing a gallery item opens a blurred peek of that photo, and onDestroy detaches the
 * profile listener.
 */
package com.nortalia.terminer.termin.swipeActivity;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.TimeAgo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserProfileActivity extends AppCompatActivity {

    CircleImageView proImage;
    /**
     * lon1 and lat1 hold the viewed user's position and lon2 and lat2 the signed-in user's. They
     * are fields so the inner single-value listener can read the values the outer listener set.
     */
    double lon1,lon2,lat1,lat2;
    TextView mName,mDistance,mSummary,mCountry;
    ImageView backBtn;
    String uName,uProfileImage,uAge,uSummary,uCountry,UID;
    DatabaseReference usersRef;
    FirebaseAuth mAuth;
    /**
     * distanceInKm and fDistance are written by distanceFinder. fDistance is read right after each
     * call to build the distance label.
     */
    double distanceInKm;
    String fDistance;
    String mReligion,mJob,mSchool;
    TextView school,job,religion,onlineStatus;
    Gallery gallery;
    galleryAdapter adapter;
    /**
     * Shared by reference with the adapter built below. The photo read refills it in place, so
     * replacing it with a new list would leave the adapter showing the old one.
     */
    ArrayList<photoModel> photoList = new ArrayList<>();
    String key;
    /**
     * Kept so onDestroy can remove the same listener instance that was registered on this path.
     */
    ValueEventListener detailsListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // Selects the node under "users" whose profile is shown. Every read here, and the listener
        // removal in onDestroy, go through this key.
        key = getIntent().getStringExtra("key");
        Log.d("key", "key "+key);
        gallery = findViewById(R.id.Gallery);

        mAuth = FirebaseAuth.getInstance();
        // The signed-in user's id, used later to read their own coordinates for the distance.
        // getCurrentUser() must be non-null here, so the activity expects a signed-in session.
        UID = mAuth.getCurrentUser().getUid();
        proImage = findViewById(R.id.userProfilePic);
        mName = findViewById(R.id.userProfileName);
        mDistance = findViewById(R.id.userProfileDist);
        mCountry = findViewById(R.id.userProfileCount);
        mSummary = findViewById(R.id.userProfileDesc);
        onlineStatus = findViewById(R.id.onlineStatus);
        job=findViewById(R.id.job);
        school=findViewById(R.id.school);
        religion=findViewById(R.id.religion);
        // The three detail rows start hidden and become visible only when the matching child
        // exists and is non-empty. A profile without them therefore shows no empty labels.
        job.setVisibility(View.INVISIBLE);
        school.setVisibility(View.INVISIBLE);
        religion.setVisibility(View.INVISIBLE);
        backBtn = findViewById(R.id.userProfileBack);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        usersRef = FirebaseDatabase.getInstance().getReference().child("users");

        // A persistent listener, so the header, details and distance are rebuilt each time this
        // user's node changes, until onDestroy removes it.
        detailsListener = usersRef.child(key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d("Daaaa", "daaaaa"+dataSnapshot);
                // name, age and country are converted with toString() directly, so they are
                // expected to be present. summary is read null-aware and falls back to a dotted
                // placeholder further down.
                uName = dataSnapshot.child("name").getValue().toString();
                uAge = dataSnapshot.child("age").getValue().toString();
                Object summary = dataSnapshot.child("summary").getValue();
                uSummary = summary != null ? summary.toString() : null;
                uCountry = dataSnapshot.child("country").getValue().toString();
                // Assigned only when the child exists. The picture is loaded further down only
                // once some URL has been seen.
                if (dataSnapshot.hasChild("profileImage")) {
                    uProfileImage = dataSnapshot.child("profileImage").getValue().toString();
                }
                if (dataSnapshot.hasChild("school")){
                    mSchool = dataSnapshot.child("school").getValue().toString();
                    // An empty string counts as not given, so the row stays hidden.
                    if (!mSchool.equals("")) {
                        school.setVisibility(View.VISIBLE);
                        school.setText("School : " + mSchool);
                    }
                }
                if (dataSnapshot.hasChild("religion")){
                    mReligion = dataSnapshot.child("religion").getValue().toString();
                    if (!mReligion.equals("")){
                        religion.setVisibility(View.VISIBLE);
                        religion.setText("Religion : "+mReligion);}

                }
                if (dataSnapshot.hasChild("job")){
                    mJob  = dataSnapshot.child("job").getValue().toString();
                    if (!mJob.equals("")) {
                        job.setVisibility(View.VISIBLE);
                        job.setText("Job : " +mJob);
                    }
                }
                if (dataSnapshot.hasChild("online")){
                    // "online" is cast straight to boolean. When it is false, lastSeen is parsed
                    // from its string form as a long and turned into relative text by TimeAgo,
                    // with this activity as context.
                    boolean mOnline = (boolean) dataSnapshot.child("online").getValue();
                    if (mOnline) {
                        onlineStatus.setText("Online");
                    }else {
                        long lastSeen = Long.parseLong(dataSnapshot.child("lastSeen").getValue().toString());
                        String lastSeenAgo = TimeAgo.getTimeAgo(lastSeen, UserProfileActivity.this);
                        onlineStatus.setText("Online : " + lastSeenAgo);
                        Log.d("lastSeen", "LastSeen" + lastSeenAgo);
                    }
                }else {
                    // No "online" child at all, as opposed to being offline.
                    onlineStatus.setText("Not Given ...");
                }
                Log.d("details", "deeeee" + "" + uName + uAge + uCountry + uSummary + lon1 + lat1 +uProfileImage);
                if (uProfileImage != null) {
                    Picasso.get().load(uProfileImage).into(proImage);
                }
                mName.setText(uName);
                mCountry.setText("Country :" + uCountry);
                if (uSummary != null) {
                    mSummary.setText(uSummary);
                } else {
                    mSummary.setText("..................");
                }
                // Distance is computed only when the viewed user has a longitude. Latitude is then
                // read without its own check, so both are expected together. Casting to Number
                // lets whole or decimal database values both convert to double.
                if (dataSnapshot.hasChild("longitude")) {
                    lon1 = ((Number) dataSnapshot.child("longitude").getValue()).doubleValue();
                    lat1 = ((Number) dataSnapshot.child("latitude").getValue()).doubleValue();

                    // Reads the signed-in user's node once for each update of the viewed profile.
                    // If that node has no latitude, the distance label keeps whatever text it
                    // already had.
                    usersRef.child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.hasChild("latitude")) {
                                lat2 = ((Number) dataSnapshot.child("latitude").getValue()).doubleValue();
                                lon2 = ((Number) dataSnapshot.child("longitude").getValue()).doubleValue();
                                // Arguments go as (lon1, lon2, lat1, lat2) to match
                                // distanceFinder's (fromLon, toLon, fromLat, toLat). Reordering
                                // them would mix longitudes with latitudes.
                                distanceFinder(lon1, lon2, lat1, lat2);
                                mDistance.setText(fDistance+" Km away");
                            }
                            Log.d("distance", "distance"+fDistance);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                } else {
                    mDistance.setText("Not given ....");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        gallery.setSpacing(1);
        Toast.makeText(this, "Tap and Hold to show full Image", Toast.LENGTH_LONG).show();
        // The adapter takes photoList itself, so the adds below reach it without passing anything
        // again.
        adapter = new galleryAdapter(this, photoList);
        gallery.setAdapter(adapter);

        // A one-time read of the same node, separate from the persistent listener, so the gallery
        // is not rebuilt each time the profile changes.
        FirebaseDatabase.getInstance().getReference().child("users").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Cleared before refilling so entries from an earlier load do not remain.
                photoList.clear();
                if (dataSnapshot.hasChild("pics")) {

                    for (DataSnapshot picSnapshot : dataSnapshot.child("pics").getChildren()){

                        String picUrl = picSnapshot.getValue().toString();
                        // Values equal to "addImage" are skipped, so a photo's index in photoList
                        // can differ from its child's place under "pics". For example, with
                        // children [url, "addImage", url], the third picture ends up at index 1.
                        if (!picUrl.equals("addImage")&& picUrl !=null) {
                            photoModel po = new photoModel(picUrl);
                            photoList.add(po);
                            // Notifying after each add redraws the gallery as items arrive rather
                            // than once at the end.
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    Toast.makeText(UserProfileActivity.this, "User may not have any pictures", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Cases 0 to 6 all build the same peek for the pressed position. Positions 7 and
                // above match no case, so no peek is built for them, though the press is still
                // consumed.
                switch (position) {

                    case 0:
                        Log.d("llll", " llll"+position);
                        // The peek wraps the pressed view with a blurred background. Its layout
                        // holds the ImageView peekImage, which receives the photo at this
                        // position.
                        PeekAndPop peekAndPop = new PeekAndPop.Builder(UserProfileActivity.this)
                                .peekLayout(R.layout.peek_view)
                                .blurBackground(true)
                                .longClickViews(view)
                                .build();
                        View peekView = peekAndPop.getPeekView();
                        ImageView gHead = peekView.findViewById(R.id.peekImage);
                        // The same null and "addImage" check the adapter uses, so the peek stays
                        // blank whenever the gallery tile would.
                        if (photoList.get(position).getPic1() !=null && !photoList.get(position).getPic1().equals("addImage")) {
                            Picasso.get().load(photoList.get(position).getPic1()).into(gHead);
                        }
                        break;

                    case 1:
                        Log.d("llll", " llll"+position);
                        PeekAndPop peekAndPop2 = new PeekAndPop.Builder(UserProfileActivity.this)
                                .peekLayout(R.layout.peek_view)
                                .blurBackground(true)
                                .longClickViews(view)
                                .build();
                        View peekView2 = peekAndPop2.getPeekView();
                        ImageView gHead2 = peekView2.findViewById(R.id.peekImage);
                        if (photoList.get(position).getPic1() !=null && !photoList.get(position).getPic1().equals("addImage")) {
                            Picasso.get().load(photoList.get(position).getPic1()).into(gHead2);
                        }
                        break;

                    // Positions 2 and 3 share one branch.
                    case 2:
                    case 3:
                        Log.d("llll", " llll"+position);
                        PeekAndPop peekAndPop4 = new PeekAndPop.Builder(UserProfileActivity.this)
                                .peekLayout(R.layout.peek_view)
                                .blurBackground(true)
                                .longClickViews(view)
                                .build();
                        View peekView4 = peekAndPop4.getPeekView();
                        ImageView gHead4 = peekView4.findViewById(R.id.peekImage);
                        if (photoList.get(position).getPic1() !=null && !photoList.get(position).getPic1().equals("addImage")) {
                            Picasso.get().load(photoList.get(position).getPic1()).into(gHead4);
                        }
                        break;

                    case 4:
                        Log.d("llll", " llll"+position);
                        PeekAndPop peekAndPop5 = new PeekAndPop.Builder(UserProfileActivity.this)
                                .peekLayout(R.layout.peek_view)
                                .blurBackground(true)
                                .longClickViews(view)
                                .build();
                        View peekView5 = peekAndPop5.getPeekView();
                        ImageView gHead5 = peekView5.findViewById(R.id.peekImage);
                        if (photoList.get(position).getPic1() !=null && !photoList.get(position).getPic1().equals("addImage")) {
                            Picasso.get().load(photoList.get(position).getPic1()).into(gHead5);
                        }
                        break;

                    case 5:
                        Log.d("llll", " llll"+position);
                        PeekAndPop peekAndPop6 = new PeekAndPop.Builder(UserProfileActivity.this)
                                .peekLayout(R.layout.peek_view)
                                .blurBackground(true)
                                .longClickViews(view)
                                .build();
                        View peekView6 = peekAndPop6.getPeekView();
                        ImageView gHead6 = peekView6.findViewById(R.id.peekImage);
                        if (photoList.get(position).getPic1() !=null && !photoList.get(position).getPic1().equals("addImage")) {
                            Picasso.get().load(photoList.get(position).getPic1()).into(gHead6);
                        }
                        break;
                    case 6:
                        Log.d("llll", " llll"+position);
                        PeekAndPop peekAndPop3 = new PeekAndPop.Builder(UserProfileActivity.this)
                                .peekLayout(R.layout.peek_view)
                                .blurBackground(true)
                                .longClickViews(view)
                                .build();
                        View peekView3 = peekAndPop3.getPeekView();
                        ImageView gHead3 = peekView3.findViewById(R.id.peekImage);
                        if (photoList.get(position).getPic1() !=null && !photoList.get(position).getPic1().equals("addImage")) {
                            Picasso.get().load(photoList.get(position).getPic1()).into(gHead3);
                        }
                        break;

                }
                // Returning true consumes the long press, so the gallery does not treat it as a
                // normal click as well.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the persistent listener from the same path it was added to, so updates stop
        // reaching the views of a destroyed activity.
        usersRef.child(key).removeEventListener(detailsListener);
    }

    /**
     * Builds two Location objects with an empty provider name and uses distanceTo, which gives the
     * distance in meters. The result is divided by 1000 and formatted to one decimal place. For
     * example, 12345 m becomes 12.345 km and then "12.3".
     */
    public void distanceFinder(double fromLon, double toLon, double fromLat, double toLat) {

        Location loc1 = new Location("");
        loc1.setLatitude(fromLat);
        loc1.setLongitude(fromLon);

        Location loc2 = new Location("");
        loc2.setLatitude(toLat);
        loc2.setLongitude(toLon);

        float distanceInMeters = loc1.distanceTo(loc2);
        // distanceInMeters is a float, so dividing by 1000 keeps the fraction instead of
        // truncating.
        distanceInKm = distanceInMeters/1000;
        // String.format uses the default locale, so the decimal separator may be a comma on some
        // devices.
        fDistance = String.format("%.1f",distanceInKm);
        Log.d("distance", "distance"+fDistance);

    }

}
