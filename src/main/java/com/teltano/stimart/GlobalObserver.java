/*
 * Keeps a list of listeners and sends each change type to them in the order they were registered.
 */
package com.teltano.stimart;

import java.util.ArrayList;
import java.util.List;

/** Process-wide change notifications (held by App); notify on the main thread. */
public class GlobalObserver {

    private final List<GlobalObserverListener> observers = new ArrayList<>();

    public void addObserver(GlobalObserverListener observer) {
        // Duplicates are skipped, so a listener registered twice is still called only once per
        // notification.
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(GlobalObserverListener observer) {
        observers.remove(observer);
    }

    public void notifyObservers(GlobalObserverType type) {
        // Loops over a copy, so a listener can add or remove observers inside OnChange without
        // breaking the loop.
        for (GlobalObserverListener observer : new ArrayList<>(observers)) {
            observer.OnChange(type);
        }
    }
}
