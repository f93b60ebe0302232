package com.ixrelin.motherchildguide.CircularProgressButton;

/**
 * This is a package-private callback invoked once an animation finishes.
 */
interface OnAnimationEndListener {
    public void onAnimationEnd();
}
