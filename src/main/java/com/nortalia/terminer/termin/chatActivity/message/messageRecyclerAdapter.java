/*
 * Shows one conversation's messages in two layouts. getItemViewType maps each message's getUser()
 * flag to the sent or received type, and onCreateViewHolder inflates the matching layout and
 * holder. onBindViewHolder records the message key and calls that holder's bind. Both binds set a
 * relative time from TimeAgo, show the text for "text" messages, and blank it and hide the time
 * for "image" messages.
 */
package com.nortalia.terminer.termin.chatActivity.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.TimeAgo;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class messageRecyclerAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    Context context;
    List<messageModel> model;
    String key;

    public messageRecyclerAdapter(Context context, List<messageModel> model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public int getItemViewType(int position) {

        // Example: getUser() true gives type 1 and the sender layout; false gives type 2 and the
        // receiver layout.
        if (model.get(position).getUser()) {
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view;

        if (i == VIEW_TYPE_MESSAGE_SENT) {

            view = LayoutInflater.from(context).inflate(R.layout.sender_layout, viewGroup, false);

            return new sendHolder(view);

        } else if (i == VIEW_TYPE_MESSAGE_RECEIVED) {

            view = LayoutInflater.from(context).inflate(R.layout.receiver_layout, viewGroup, false);

            return new receiveHolder(view);
        }

        // getItemViewType returns only 1 or 2, so this null is never returned.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        messageModel message = model.get(i);
        // After any bind, key holds the key of the message bound last. That order follows
        // scrolling rather than list order.
        key = message.getKey();
        setKey(key);

        // The holder's own view type is used, and it matches the type the holder was created for,
        // so the casts below hold.
        switch (viewHolder.getItemViewType()) {

            case VIEW_TYPE_MESSAGE_SENT:
                ((sendHolder) viewHolder).bind(message);
                break;

            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((receiveHolder) viewHolder).bind(message);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return model.size();
    }


    public class sendHolder extends RecyclerView.ViewHolder {

        TextView sentTime, sentDate;
        TextView sentMessage;

        public sendHolder(@NonNull View itemView) {
            super(itemView);

            sentTime = itemView.findViewById(R.id.singleChatTime2);
            sentMessage = itemView.findViewById(R.id.singleChatMessage2);

        }

        void bind(messageModel message) {

            String time = TimeAgo.getTimeAgo(message.getTime(), context);

            Log.d("bind", "bind" + time);
            sentTime.setText(time);

            // A "text" message sets the body and shows the time. An "image" message clears the
            // body and hides the time. Any other type only sets the time.
            if (message.getType().equals("text")) {
                // Set back to VISIBLE because holders are reused. A holder last bound to an image
                // would otherwise keep its time hidden.
                sentTime.setVisibility(View.VISIBLE);
                sentMessage.setText(message.getMessage());

                Log.d("emoji","emoji "+ message.getMessage());
            }
            else if (message.getType().equals("image")){
                sentMessage.setText("");
                sentTime.setVisibility(View.INVISIBLE);
            }
        }
    }

    public class receiveHolder extends RecyclerView.ViewHolder {

        TextView date, time;
        CircleImageView profile;
        TextView message;

        public receiveHolder(@NonNull View itemView) {
            super(itemView);

            profile = itemView.findViewById(R.id.singleProfile);
            time = itemView.findViewById(R.id.singleChatTime);
            message = itemView.findViewById(R.id.singleChatMessage);

        }

        void bind(final messageModel message) {

            // Reloaded on every bind, so a reused holder shows this message's picture rather than
            // the previous one.
            Picasso.get().load(message.getProfileUrl()).into(profile);

            String calculatedTime = TimeAgo.getTimeAgo(message.getTime(), context);

            time.setText(calculatedTime);

            // For a type other than "text" or "image", the text and the time's visibility stay as
            // the previous bind of this reused holder left them.
            if (message.getType().equals("text")) {
                time.setVisibility(View.VISIBLE);
                this.message.setText(message.getMessage());
            }
            else if (message.getType().equals("image")){
                this.message.setText("");
                time.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Returns the key of the message bound most recently, or null before any bind.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
