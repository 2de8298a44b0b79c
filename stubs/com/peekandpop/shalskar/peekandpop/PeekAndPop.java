/*
 * Stand-in for PeekAndPop (not served here): build() shows the peek layout over the activity,
 * dimmed behind when asked, until it is tapped; a long press on each given view shows it again.
 */
package com.peekandpop.shalskar.peekandpop;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PeekAndPop {

    private final FrameLayout overlay;
    private final View peekView;

    private PeekAndPop(final Builder builder) {
        final ViewGroup content = builder.activity.findViewById(android.R.id.content);
        overlay = new FrameLayout(builder.activity);
        // A dark tint stands in for blur, unlike the library, which blurs the screen behind.
        overlay.setBackgroundColor(builder.blur ? Color.argb(170, 0, 0, 0) : Color.TRANSPARENT);
        overlay.setClickable(true);
        peekView = LayoutInflater.from(builder.activity).inflate(builder.layout, overlay, false);
        overlay.addView(peekView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(overlay);
            }
        });
        View.OnLongClickListener show = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (overlay.getParent() == null) content.addView(overlay);
                return true;
            }
        };
        for (View view : builder.longClickViews) {
            view.setOnLongClickListener(show);
        }
        // Shows the peek at once, unlike the library, which waits for a long press and hides it
        // when the finger lifts.
        content.addView(overlay);
    }

    public View getPeekView() {
        return peekView;
    }

    public static class Builder {
        private final Activity activity;
        private int layout;
        private boolean blur;
        private View[] longClickViews = new View[0];

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder peekLayout(int peekLayoutId) {
            layout = peekLayoutId;
            return this;
        }

        public Builder blurBackground(boolean blurBackground) {
            blur = blurBackground;
            return this;
        }

        public Builder longClickViews(View... views) {
            longClickViews = views;
            return this;
        }

        public PeekAndPop build() {
            return new PeekAndPop(this);
        }
    }
}
