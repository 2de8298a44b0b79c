/*
 * Shows one row per matched user key and keeps each row live from the Realtime Database. Binding a
 * row attaches a value listener to that user's node, which fills the picture, name and online dot
 * and sets a click that opens the messenger for that user. Each user update then attaches a value
 * listener on the whole "chat" node. When chat/<UID>/<key> exists, a limit-to-last-one child
 * listener writes the newest message into the row; otherwise the row invites a first message. The
 * holder stores the three listeners with their reference or query, and each layer removes its own
 * older listener before adding a new one.
 */
package com.nortalia.terminer.termin.chatActivity.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortalia.terminer.termin.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class chatRecyclerAdapter extends RecyclerView.Adapter<chatRecyclerAdapter.holder> {

    Context context;
    List<keyModel> keyList;
    List<chatModel> model;
    FirebaseAuth mAuth;
    /**
     * These fields are shared by every row, and each bind or callback of any row overwrites them.
     * They only hold the values of whichever bind or callback ran last, never values tied to one
     * row.
     */
    String UID;
    DatabaseReference matchData;
    /**
     * The row binds assign this field to the same "chat" path. release() detaches any holder's
     * chat listener through it.
     */
    DatabaseReference chatData;
    String name,imageUrl,lastMessage,key;
    String online;

    public chatRecyclerAdapter(Context context, List<keyModel> keyList) {
        this.context = context;
        this.model = model;
        this.keyList = keyList;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.chat_recycler_layout,viewGroup,false);

        return new holder(view);
    }

    /**
     * The holder keeps the listeners added for it. They fire again on each later change to their
     * node and write into the holder, until a new bind or a new snapshot replaces them.
     */
    @Override
    public void onBindViewHolder(@NonNull final holder holder, final int position) {

        // Requires a signed-in user. getCurrentUser() returns null otherwise, and getUid() would
        // then throw.
        mAuth = FirebaseAuth.getInstance();
        UID = mAuth.getCurrentUser().getUid();

        key = keyList.get(position).getKey();


            // The holder may have shown another position before. Its earlier listeners are removed
            // first; otherwise they would keep writing the earlier user's data into this row.
            holder.release();
            matchData = FirebaseDatabase.getInstance().getReference().child("users").child(keyList.get(position).getKey());
            holder.userRef = matchData;
            holder.userListener = matchData.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {

                    // Expects "name" and "online" children, because getValue() is null for a
                    // missing child and toString() on it throws. "profileImage" is read with
                    // getValue(String.class), so a user without a picture gives null and falls to
                    // the nopic image below.
                    name = dataSnapshot.child("name").getValue().toString();
                    imageUrl = dataSnapshot.child("profileImage").getValue(String.class);
                    online = dataSnapshot.child("online").getValue().toString();

                    if (imageUrl != null){
                        Picasso.get().load(imageUrl).placeholder(R.drawable.loading_animation).into(holder.profile);
                    }else{
                        holder.profile.setImageResource(R.drawable.nopic);
                    }

                    holder.name.setText(name);

                    // The value is compared as text, so a stored boolean true or the string "true"
                    // shows the dot, and false or anything else hides it. INVISIBLE keeps the
                    // dot's space, so the row layout does not shift.
                    if (online.equals("true")){
                        holder.onlineIndicator.setVisibility(View.VISIBLE);
                    }else{
                        holder.onlineIndicator.setVisibility(View.INVISIBLE);
                    }

                    // Replaced on every update of the user node. The click reads again from this
                    // callback's own snapshot because the shared fields may by then hold another
                    // row's values. For example, after row 2 binds, name holds row 2's user even
                    // when row 0 is tapped.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            name = dataSnapshot.child("name").getValue().toString();
                            imageUrl = dataSnapshot.child("profileImage").getValue(String.class);
                            online = dataSnapshot.child("online").getValue().toString();

                            // imageUrl in the extras is null when the user has no "profileImage".
                            Intent intent = new Intent(context,messenger.class);
                            intent.putExtra("key",keyList.get(position).getKey());
                            intent.putExtra("name",name);
                            intent.putExtra("imageUrl",imageUrl);
                            context.startActivity(intent);

                        }
                    });

                    // The user listener fires on each change to the user node. Without this
                    // removal, every name or online change would stack one more listener on
                    // "chat".
                    chatData = FirebaseDatabase.getInstance().getReference().child("chat");
                    if (holder.chatListener != null) {
                        chatData.removeEventListener(holder.chatListener);
                    }
                    holder.chatListener = chatData.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            // This fires on any change anywhere under "chat", including other
                            // users' chats and "seen" flags. So the old last-message listener is
                            // dropped and the row is decided again from the current snapshot.
                            if (holder.lastListener != null) {
                                holder.lastQuery.removeEventListener(holder.lastListener);
                            }

                            // Example: if chat/<UID> is missing, or it exists but has no child for
                            // this key, the row shows "Send Hi" in bold.
                            if (snapshot.hasChild(UID)){
                                DataSnapshot userChats = snapshot.child(UID);
                                if (userChats.hasChild(keyList.get(position).getKey())){
                                    // limitToLast(1) makes onChildAdded fire once for the current
                                    // newest message, and again whenever a newer one is pushed. A
                                    // change to that message, such as its seen flag, reaches the
                                    // row through the chat listener above, which re-adds this
                                    // listener and so fires onChildAdded again with the current
                                    // values.
                                    holder.lastQuery = FirebaseDatabase.getInstance().getReference().child("chat").child(UID)
                                            .child(keyList.get(position).getKey())
                                            .limitToLast(1);
                                    holder.lastListener = holder.lastQuery.addChildEventListener(new ChildEventListener() {
                                        @Override
                                        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                                            // Expects "message", "seen" and "from" children, since
                                            // a missing one makes toString() throw. seen is
                                            // compared as text, so a stored boolean false matches
                                            // "false".
                                            lastMessage = snapshot.child("message").getValue().toString();
                                            String seen = snapshot.child("seen").getValue().toString();
                                            String from = snapshot.child("from").getValue().toString();
                                            // Bold marks an unseen message sent by the other user.
                                            // An unseen message from this user, or a seen one,
                                            // is shown in the normal typeface.
                                            if (seen.equals("false")){
                                                if (from.equals(UID)){
                                                    holder.lastMessage.setTypeface(Typeface.DEFAULT);
                                                    holder.lastMessage.setText(lastMessage);
                                                }
                                                else{
                                                    holder.lastMessage.setTypeface(Typeface.DEFAULT_BOLD);
                                                    holder.lastMessage.setText(lastMessage);
                                                }
                                            }else {
                                                holder.lastMessage.setTypeface(Typeface.DEFAULT);
                                                holder.lastMessage.setText(lastMessage);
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
                                }else{
                                    holder.lastMessage.setText("Send Hi");
                                    holder.lastMessage.setTypeface(Typeface.DEFAULT_BOLD);
                                }
                            }else {
                                holder.lastMessage.setText("Send Hi");
                                holder.lastMessage.setTypeface(Typeface.DEFAULT_BOLD);
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


    }

    @Override
    public int getItemCount() {
        // One row per entry of the list passed in. The list is read on each call, so appending to
        // it and notifying shows new rows.
        return keyList.size();
    }

    /**
     * Holds the row's views and each listener with the reference or query it was added to. This
     * lets release() and the nested callbacks remove the listeners this row added.
     */
    public class holder extends RecyclerView.ViewHolder {

        CircleImageView profile;
        TextView name,lastMessage;
        ImageView onlineIndicator;
        ConstraintLayout layout;
        /**
         * userRef pairs with userListener and lastQuery with lastListener. chatListener is removed
         * through the adapter's chatData instead.
         */
        DatabaseReference userRef;
        ValueEventListener userListener, chatListener;
        Query lastQuery;
        ChildEventListener lastListener;
        public holder(@NonNull View itemView) {
            super(itemView);

            profile = itemView.findViewById(R.id.ChatPhoto);
            name = itemView.findViewById(R.id.ChatName);
            lastMessage = itemView.findViewById(R.id.RecyclerLastMessage);
            onlineIndicator = itemView.findViewById(R.id.chatOnline);
            layout = itemView.findViewById(R.id.chatLayout);

        }

        /**
         * Removes the listeners of the row's earlier bind, so they no longer write into it.
         */
        void release() {
            if (userListener != null) {
                userRef.removeEventListener(userListener);
            }
            // chatListener is only set after chatData has been assigned, so chatData is not null
            // here.
            if (chatListener != null) {
                chatData.removeEventListener(chatListener);
            }
            if (lastListener != null) {
                lastQuery.removeEventListener(lastListener);
            }
        }
    }
}
