/*
 * The download button of a magazine row. It shows its state plainly, each in its own colour: a word
 * when idle (0), the percentage while downloading (1 to 99), a busy mark in indeterminate mode and a
 * word when complete (100). Nothing is animated, so setProgress and setProgressImmediate agree.
 */
package com.ixrelin.motherchildguide.CircularProgressButton;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.ixrelin.motherchildguide.R;

public class CircularProgressButton extends AppCompatButton {
    private int mProgress;
    private boolean mIndeterminateProgressMode;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setProgress(0);
    }

    public boolean isIndeterminateProgressMode() {
        return mIndeterminateProgressMode;
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        mIndeterminateProgressMode = indeterminateProgressMode;
        setProgress(mProgress);
    }

    public void setProgressImmediate(int progress) {
        setProgress(progress);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        int color;
        if (progress <= 0) {
            setText(R.string.download);
            color = R.color.button_idle;
        } else if (progress >= 100) {
            setText(R.string.open);
            color = R.color.button_complete;
        } else {
            setText(mIndeterminateProgressMode ? "…" : progress + "%");
            color = R.color.button_progress;
        }
        setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }
}
