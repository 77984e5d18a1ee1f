package com.teltano.stimart.utils;

/**
 * A view that can replay its entrance animation, e.g. each time the end-of-game dialog shows it.
 */
public interface AnimatedView {
    void animateView();
}
