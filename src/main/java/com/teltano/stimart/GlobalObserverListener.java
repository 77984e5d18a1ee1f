/*
 * GlobalObserver calls this with the type of each change it sends.
 */
package com.teltano.stimart;

public interface GlobalObserverListener {
    void OnChange(GlobalObserverType type);
}
