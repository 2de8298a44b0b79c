/*
 * Runs one conversation between the signed-in user and the match named by the "key" extra. Every
 * message is stored twice, under chat/<UID>/<key> and chat/<key>/<UID>, with the same push key,
 * and all writes go through multi-path updates on chatRef so both copies change together. A child
 * listener on the user's own copy fills messageList and the adapter, and marks unseen messages
 * from the other user as seen in both copies. Sending writes both copies, and the new row then
 * arrives through that same listener.
 */
package com.nortalia.terminer.termin.chatActivity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.swipeActivity.UserProfileActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The conversation with one match: lists chat/<UID>/<key>, marks the other user's messages seen and
 * sends text messages to both users' nodes.
 */
public class messenger extends AppCompatActivity {

    RecyclerView recyclerView;
    ArrayList<messageModel> messageList = new ArrayList<>();
    messageRecyclerAdapter adapter;
    DatabaseReference chatRef;
    FirebaseAuth mAuth;
    String UID, key, name, imageUrl;
    LinearLayout header;
    TextView nameText;
    CircleImageView profile;
    EditText messageText;
    Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);

        // The caller passes the other user's key, name and picture URL; key is used directly as a
        // path segment, so it must be present.
        key = getIntent().getStringExtra("key");
        name = getIntent().getStringExtra("name");
        imageUrl = getIntent().getStringExtra("imageUrl");

        mAuth = FirebaseAuth.getInstance();
        UID = mAuth.getCurrentUser().getUid();
        chatRef = FirebaseDatabase.getInstance().getReference().child("chat");

        header = findViewById(R.id.messengerHeader);
        nameText = findViewById(R.id.messengerName);
        profile = findViewById(R.id.messengerProfile);
        messageText = findViewById(R.id.messageText);
        sendBtn = findViewById(R.id.sendBtn);

        nameText.setText(name);
        // Picasso shows the placeholder while loading; without a URL the default picture is shown
        // instead.
        if (imageUrl != null) {
            Picasso.get().load(imageUrl).placeholder(R.drawable.loading_animation).into(profile);
        } else {
            profile.setImageResource(R.drawable.nopic);
        }

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(messenger.this, UserProfileActivity.class);
                // Opens the other user's profile by the same key, so the profile screen can look
                // the user up itself.
                intent.putExtra("key", key);
                startActivity(intent);
            }
        });

        recyclerView = findViewById(R.id.messageRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new messageRecyclerAdapter(this, messageList);
        recyclerView.setAdapter(adapter);

        // Firebase calls onChildAdded once for every stored message, then for each new one, in key
        // order; push keys sort by creation time, so rows arrive oldest first.
        chatRef.child(UID).child(key).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Every message must carry from, message, type and time; the sender's UID decides
                // the side of the row.
                String from = snapshot.child("from").getValue().toString();
                // time was written as a long and comes back as a Long, so the cast unboxes it.
                messageList.add(new messageModel(snapshot.getKey(), snapshot.child("message").getValue().toString(),
                        snapshot.child("type").getValue().toString(), (long) snapshot.child("time").getValue(),
                        from.equals(UID), imageUrl));
                // Appending and notifying just the new position avoids redrawing the whole list;
                // the scroll keeps the newest message in view.
                adapter.notifyItemInserted(messageList.size() - 1);
                recyclerView.scrollToPosition(messageList.size() - 1);

                // A message from the other user is seen once it is shown here.
                if (!from.equals(UID) && Boolean.FALSE.equals(snapshot.child("seen").getValue())) {
                    Map seenMap = new HashMap();
                    seenMap.put(UID + "/" + key + "/" + snapshot.getKey() + "/seen", true);
                    seenMap.put(key + "/" + UID + "/" + snapshot.getKey() + "/seen", true);
                    // One multi-path update sets seen in both copies at once, so the sender's copy
                    // agrees with this one.
                    chatRef.updateChildren(seenMap);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    private void sendMessage() {
        String message = messageText.getText().toString();
        // A text of only whitespace is not sent, but the message itself is stored untrimmed: "  hi
        // " keeps its spaces.
        if (message.trim().equals("")) {
            return;
        }

        // The same push key names the message in both users' nodes.
        String pushKey = chatRef.child(UID).child(key).push().getKey();
        Map messageMap = new HashMap();
        messageMap.put("message", message);
        messageMap.put("type", "text");
        // The device clock gives the time in milliseconds; TimeAgo can turn it into text.
        messageMap.put("time", System.currentTimeMillis());
        messageMap.put("from", UID);
        // Starts unseen; the receiver's listener flips it in both copies once it shows the
        // message.
        messageMap.put("seen", false);

        Map chatMap = new HashMap();
        chatMap.put(UID + "/" + key + "/" + pushKey, messageMap);
        chatMap.put(key + "/" + UID + "/" + pushKey, messageMap);
        // Both copies are written in one update; the listener on chat/<UID>/<key> then adds the
        // row, so sendMessage never touches messageList.
        chatRef.updateChildren(chatMap);
        // Cleared right away without waiting for the write, so a failed send loses the typed text.
        messageText.setText("");
    }
}
