// Small working replacement for the LikeButton library (no registry serves it): a click toggles
// the liked state and calls liked / unliked; setLiked sets the state without calling the listener.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class LikeButton extends TextView {
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            setLiked(!liked);
            if (listener != null) {
                if (liked) {
                    listener.liked(this);
                } else {
                    listener.unliked(this);
                }
            }
        });
        setLiked(false);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public void setLiked(Boolean status) {
        liked = status;
        setText(liked ? "\u2665 Liked" : "\u2661 Like");
        setTextColor(Color.WHITE);
        setBackgroundColor(liked ? Color.rgb(198, 40, 40) : Color.rgb(97, 97, 97));
    }

    public Boolean isLiked() {
        return liked;
    }
}
