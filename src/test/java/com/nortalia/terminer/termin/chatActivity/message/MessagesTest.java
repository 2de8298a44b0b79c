/*
 * Checks the chat list, the conversation screen and TimeAgo against data written through AppTest.
 * Every test starts signed in with two matches: ann, who is online, and ben, who is offline. Ann
 * has one unseen text message, five minutes old. Each message is a map with message, type, time,
 * from and seen fields, stored twice under the same key: in chat/me/ann and in chat/ann/me. The
 * tests cover list rows, how recycled view holders rebind, the seen flag, sending, and the time
 * buckets.
 */
package com.nortalia.terminer.termin.chatActivity.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortalia.terminer.termin.AppTest;
import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.TimeAgo;
import com.nortalia.terminer.termin.swipeActivity.UserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTest {

    String uid;
    /**
     * Taken once per test, so every seeded time and every TimeAgo input is an offset from the same
     * instant.
     */
    long now = System.currentTimeMillis();

    @Before
    public void matches() {
        uid = signIn();
        write("users/" + uid + "/connection/match/ann", true);
        write("users/" + uid + "/connection/match/ben", true);
        write("users/ann/name", "Ann");
        write("users/ann/online", true);
        write("users/ben/name", "Ben");
        write("users/ben/online", false);
        message("-A1", "ann", "hey", now - 5 * 60 * 1000);
    }

    /** A message from sender in the chat of the signed-in user and ann, stored under both. */
    private void message(String key, String from, String text, long time) {
        Map<String, Object> message = new HashMap<>();
        message.put("message", text);
        message.put("type", "text");
        message.put("time", time);
        message.put("from", from);
        message.put("seen", false);
        // Writing the same key on both sides lets the tests check that a seen flag or a sent
        // message matches in both copies.
        write("chat/" + uid + "/ann/" + key, message);
        write("chat/ann/" + uid + "/" + key, message);
    }

    /**
     * Idles first so the adapter has bound its rows. findViewHolderForAdapterPosition returns null
     * for a position that is not laid out, and this then throws NullPointerException.
     */
    private static View row(RecyclerView recycler, int position) {
        idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void matchesListShowsRows() {
        ActivityController<messageActivity> controller = Robolectric.buildActivity(messageActivity.class).setup();
        messageActivity activity = controller.get();
        RecyclerView recycler = activity.findViewById(R.id.chatRecycler);
        idle();
        // One row per match, in key order: ann first, ben second.
        assertEquals(2, recycler.getAdapter().getItemCount());

        View ann = row(recycler, 0);
        assertEquals("Ann", text(ann, R.id.ChatName));
        // Ann's last message is unseen, so it is bold. Ben has no chat, so the placeholder "Send
        // Hi" shows, also in bold.
        assertEquals("hey", text(ann, R.id.RecyclerLastMessage));
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) ann.findViewById(R.id.RecyclerLastMessage)).getTypeface());
        assertEquals(View.VISIBLE, ann.findViewById(R.id.chatOnline).getVisibility());

        View ben = row(recycler, 1);
        assertEquals("Ben", text(ben, R.id.ChatName));
        assertEquals("Send Hi", text(ben, R.id.RecyclerLastMessage));
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) ben.findViewById(R.id.RecyclerLastMessage)).getTypeface());
        assertEquals(View.INVISIBLE, ben.findViewById(R.id.chatOnline).getVisibility());

        // A row click opens the conversation with the match key and name; imageUrl stays null
        // because no picture was stored for ann.
        ann.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(messenger.class.getName(), intent.getComponent().getClassName());
        assertEquals("ann", intent.getStringExtra("key"));
        assertEquals("Ann", intent.getStringExtra("name"));
        assertNull(intent.getStringExtra("imageUrl"));

        activity.findViewById(R.id.chatBackBtn).performClick();
        assertTrue(activity.isFinishing());
        // After the list is destroyed, copying ann's chat to ben must log nothing under the tag
        // "ordered". Clearing the log first keeps entries from the live screen from counting.
        controller.destroy();
        ShadowLog.clear();
        write("chat/" + uid + "/ben", read("chat/" + uid + "/ann"));
        idle();
        assertTrue(ShadowLog.getLogsForTag("ordered").isEmpty());
    }

    @Test
    public void rowsFollowOnlyTheirLatestBind() {
        RecyclerView recycler = Robolectric.setupActivity(messageActivity.class).findViewById(R.id.chatRecycler);
        TextView last = row(recycler, 0).findViewById(R.id.RecyclerLastMessage);
        // Marking the only message seen turns the last-message text back to the regular typeface.
        write("chat/" + uid + "/ann/-A1/seen", true);
        idle();
        assertEquals(Typeface.DEFAULT, last.getTypeface());

        // Ann goes offline, online and offline again before the watcher is added. Exactly one text
        // change is expected for the new message, so the row must update its text only once per
        // change however many times the data changed before.
        for (boolean online : new boolean[]{false, true, false}) {
            write("users/ann/online", online);
            idle();
        }
        final int[] shown = {0};
        last.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown[0]++;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        message("-A2", "ann", "still there?", now);
        idle();
        assertEquals("still there?", last.getText().toString());
        assertEquals(1, shown[0]);

        // The holder at position 0 is rebound to position 1 (ben). A later rename of ann must
        // leave it showing "Ben", so the earlier bind no longer drives this view.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(0);
        recycler.getAdapter().bindViewHolder(holder, 1);
        idle();
        write("users/ann/name", "Anna");
        idle();
        assertEquals("Ben", text(holder.itemView, R.id.ChatName));
    }

    @Test
    public void conversationShowsMarksSeenAndSends() {
        // Adding the signed-in user's own message gives one received row and one sent row; sent
        // rows use the views whose ids end in 2.
        message("-A2", uid, "hi Ann", now);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), messenger.class)
                .putExtra("key", "ann").putExtra("name", "Ann");
        messenger activity = Robolectric.buildActivity(messenger.class, intent).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.messageRecycler);
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.messengerName)).getText().toString());
        assertEquals("hey", text(row(recycler, 0), R.id.singleChatMessage));
        assertEquals("5 minutes ago", text(row(recycler, 0), R.id.singleChatTime));
        assertEquals("hi Ann", text(row(recycler, 1), R.id.singleChatMessage2));
        // Opening the conversation marks ann's message seen in both copies, while the user's own
        // message stays unseen on ann's side.
        assertEquals(true, read("chat/" + uid + "/ann/-A1/seen"));
        assertEquals(true, read("chat/ann/" + uid + "/-A1/seen"));
        assertEquals(false, read("chat/ann/" + uid + "/-A2/seen"));

        EditText field = activity.findViewById(R.id.messageText);
        // The first click has an empty field and must send nothing. Only the second click adds a
        // message, taking the chat from two entries to three, identical on both sides.
        activity.findViewById(R.id.sendBtn).performClick();
        field.setText("how are you?");
        activity.findViewById(R.id.sendBtn).performClick();
        idle();
        assertEquals("", field.getText().toString());
        Map<String, Object> mine = (Map<String, Object>) read("chat/" + uid + "/ann");
        Map<String, Object> hers = (Map<String, Object>) read("chat/ann/" + uid);
        assertEquals(3, mine.size());
        assertEquals(mine, hers);
        // The third key of the map read back is taken as the sent one; this needs key order to be
        // kept and the new key to sort after -A1 and -A2.
        String sent = (String) mine.keySet().toArray()[2];
        assertEquals("how are you?", read("chat/ann/" + uid + "/" + sent + "/message"));
        assertEquals(uid, read("chat/ann/" + uid + "/" + sent + "/from"));
        assertEquals("text", read("chat/ann/" + uid + "/" + sent + "/type"));
        assertEquals(false, read("chat/ann/" + uid + "/" + sent + "/seen"));
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("how are you?", text(row(recycler, 2), R.id.singleChatMessage2));

        // Tapping the header opens ann's public profile with her key.
        activity.findViewById(R.id.messengerHeader).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ann", intent.getStringExtra("key"));
    }

    @Test
    public void recycledMessageRowsShowTheirOwnType() {
        // Positions end up as 0 received text, 1 sent text, 2 received image and 3 sent image. The
        // image type is set only in the signed-in user's copy, which is the copy this screen
        // lists.
        message("-A2", uid, "hi Ann", now);
        message("-A3", "ann", "", now);
        message("-A4", uid, "", now);
        write("chat/" + uid + "/ann/-A3/type", "image");
        write("chat/" + uid + "/ann/-A4/type", "image");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), messenger.class).putExtra("key", "ann");
        RecyclerView recycler = Robolectric.buildActivity(messenger.class, intent).setup().get().findViewById(R.id.messageRecycler);
        idle();
        // {text row, image row, time view, message view}: received rows, then sent rows
        int[][] rows = {{0, 2, R.id.singleChatTime, R.id.singleChatMessage}, {1, 3, R.id.singleChatTime2, R.id.singleChatMessage2}};
        for (int[] r : rows) {
            RecyclerView.ViewHolder text = recycler.findViewHolderForAdapterPosition(r[0]);
            RecyclerView.ViewHolder image = recycler.findViewHolderForAdapterPosition(r[1]);
            // Text holders are rebound to image items and image holders to text items. The checks
            // require the text view to be cleared and the time view to be visible, so nothing may
            // carry over from the earlier bind.
            recycler.getAdapter().bindViewHolder(text, r[1]);
            recycler.getAdapter().bindViewHolder(image, r[0]);
            assertEquals("", text(text.itemView, r[3]));
            assertEquals(View.VISIBLE, image.itemView.findViewById(r[2]).getVisibility());
        }
    }

    @Test
    public void timeAgoBranches() {
        // Worked buckets: 5 s in the future and 30 s ago both give "just now". 90 s gives "a
        // minute ago", 70 min "an hour ago", 3 h 1 min "3 hours ago", 30 h "yesterday", and 4 days
        // 1 h "4 days ago". The extra minute or hour keeps each input clear of a bucket edge.
        long minute = 60 * 1000, hour = 60 * minute;
        assertEquals("just now", TimeAgo.getTimeAgo(now + 5000, null));
        assertEquals("just now", TimeAgo.getTimeAgo(now - 30 * 1000, null));
        assertEquals("a minute ago", TimeAgo.getTimeAgo(now - 90 * 1000, null));
        assertEquals("12 minutes ago", TimeAgo.getTimeAgo(now - 12 * minute, null));
        assertEquals("an hour ago", TimeAgo.getTimeAgo(now - 70 * minute, null));
        assertEquals("3 hours ago", TimeAgo.getTimeAgo(now - 3 * hour - minute, null));
        assertEquals("yesterday", TimeAgo.getTimeAgo(now - 30 * hour, null));
        assertEquals("4 days ago", TimeAgo.getTimeAgo(now - 4 * 24 * hour - hour, null));
        // At 50 minutes the text must already have left the minutes wording.
        assertFalse(TimeAgo.getTimeAgo(now - 50 * minute, null).contains("minutes"));
    }
}
