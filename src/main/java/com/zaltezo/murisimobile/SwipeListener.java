package com.zaltezo.murisimobile;

/**
 * Both callbacks are empty defaults, so subclasses override only what they need.
 */
public abstract class SwipeListener {
    public void onItemSelected(int position) {
    }
    public void onSwiped(int position) {
    }
}
