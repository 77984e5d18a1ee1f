package com.teltano.stimart.utils;

import com.teltano.stimart.common.models.Person;

/**
 * Told by Extractor, on the main thread, when a person of the database changes.
 */
public interface DatabaseObserver {
    void onDatabaseChanged(ObserverType observerType, Person person);
}
