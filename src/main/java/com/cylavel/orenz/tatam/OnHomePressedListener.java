/*
 * Callbacks MyService implements: short presses build patterns, long presses only log.
 */
package com.cylavel.orenz.tatam;

public interface OnHomePressedListener {
    public abstract void onHomePressed();
    public abstract void onHomeLongPressed();
}
