/*
 * Wires a BottomNavigationViewEx so that a tap maps the item's id to one of three activities and
 * starts that activity from the given context, unless the context already is one. The listener
 * holds nothing but the captured context, so each screen passes itself to enableNavigation and
 * then checks its own item. animation only changes how the items look.
 */
package com.nortalia.terminer.termin;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.nortalia.terminer.termin.chatActivity.message.messageActivity;
import com.nortalia.terminer.termin.profileActivity.profileActivity;
import com.nortalia.terminer.termin.swipeActivity.Main2Activity;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

/**
 * Sets up the bottom bar: item 0 opens home, 1 the messages and 2 the profile screen.
 */
public class bottomNavigationEnable {

    /**
     * context has to be the hosting activity: it serves both for starting the next screen and for
     * the isInstance check.
     */
    public void enableNavigation(final Context context, BottomNavigationViewEx view) {
        view.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Class target;
                // Every id other than ic_home and ic_message, including the profile item, falls to
                // the profile screen.
                switch (item.getItemId()) {
                    case R.id.ic_home:
                        target = Main2Activity.class;
                        break;
                    case R.id.ic_message:
                        target = messageActivity.class;
                        break;
                    default:
                        target = profileActivity.class;
                        break;
                }
                // The screen already shown is not opened again.
                if (!target.isInstance(context)) {
                    // Started from the activity context, so no new-task flag is needed; the
                    // current screen stays on the back stack beneath it.
                    context.startActivity(new Intent(context, target));
                }
                // Returning false tells the view not to show the tapped item as selected, so each
                // screen sets its own checked item, as Main2Activity does with item 0.
                return false;
            }
        });
    }

    /** Keeps every label shown and the items still when one is selected. */
    public void animation(BottomNavigationViewEx view) {
        // LABELED shows every label, not only the selected item's label.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // Stops the items from sliding sideways when the selection changes.
        view.setItemHorizontalTranslationEnabled(false);
    }
}
