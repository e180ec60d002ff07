/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Hears the values ObserverManager hands on for the sources it registered for.
 */
package com.bravavik.android.data;

public interface DataObserver {
    void update(String key, Object value);
}
