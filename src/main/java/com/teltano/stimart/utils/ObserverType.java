package com.teltano.stimart.utils;

/**
 * Kinds of database change reported to a DatabaseObserver.
 */
public enum ObserverType {
    PERSON_ADDED,
    PERSON_UPDATED,
    PERSON_DELETED
}
