/*
 * Lists the current user's matches as chat rows. onCreate hands keyList to the adapter, then reads
 * users/<UID>/connection/match once and appends one key per child, notifying the adapter after
 * each. The adapter holds the same list and does all per-row loading. The screen also loads a
 * banner ad, closes on the back card, and keeps a logging listener on the user's chats from
 * onCreate until onDestroy.
 */
package com.nortalia.terminer.termin.chatActivity.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.nortalia.terminer.termin.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class messageActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ArrayList<chatModel> modelList = new ArrayList<>();
    ArrayList<keyModel> keyList = new ArrayList<>();
    chatRecyclerAdapter adapter;
    DatabaseReference matchData,infoData,unmatchData;
    String UID,key,name,imageUrl, lastMessage;
    String  online;
    FirebaseAuth mAuth;
    CardView backBtn;
    AdView messageBanner;
    Query chatQuery;
    ChildEventListener chatListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        recyclerView = findViewById(R.id.chatRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this very list, so keys appended later in the match callback become
        // rows once notifyDataSetChanged runs.
        adapter = new chatRecyclerAdapter(this,keyList);
        // Declares that item changes do not change the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user. With none, getCurrentUser() is null and getUid() throws.
        UID = mAuth.getCurrentUser().getUid();
        matchData =  FirebaseDatabase.getInstance().getReference().child("users").child(UID).child("connection").child("match");
        unmatchData =FirebaseDatabase.getInstance().getReference().child("users");
        // Keeps a local copy of the match node synced, so the single read below can be answered
        // from that copy.
        matchData.keepSynced(true);

        // load an ad
        addAd();

        backBtn = findViewById(R.id.chatBackBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read once, so matches added or removed while the screen is open do not change the list
        // until the activity is created again. Children arrive in the snapshot's key order, which
        // becomes the row order.
        matchData.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                for (DataSnapshot ds : snapshot.getChildren()){
                    key = ds.getKey();
                    Log.d("match key","match key" + key);

                    keyModel model = new keyModel(key);
                    keyList.add(model);
                    // Called once per match; for example, three matches give three full refreshes.
                    // With no matches, the list stays empty and nothing is notified.
                    adapter.notifyDataSetChanged();

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // This listener only logs the chats ordered by time, until onDestroy removes it. It does
        // not change the order of keyList or of the rows.
        chatQuery = FirebaseDatabase.getInstance().getReference().child("chat").child(UID).orderByChild("time");
        chatListener = chatQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull final DataSnapshot dataSnapshot, @Nullable String previousChildKey) {

                Log.d("ordered","orderd" + dataSnapshot);

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // chatQuery and chatListener are both set in onCreate, so both exist here. Removing the
        // listener stops it from running after the screen is gone.
        chatQuery.removeEventListener(chatListener);
    }

    /**
     * Initializes the Mobile Ads SDK before the first request. It then requests a banner for the
     * layout's banner view, with a test device registered on the request.
     */
    private void addAd() {
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        messageBanner = findViewById(R.id.messageBanner);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        messageBanner.loadAd(adRequest);
    }

}
