package com.teltano.stimart.common.models;

import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.server.Synchronization;

/**
 * Persons synchronisation alone (sendNewPersons, getPersons of Synchronization), used before a
 * person is updated or deleted on the server.
 */
public class PersonManager extends Synchronization {

    public PersonManager(Extractor extractor) {
        super(null, null, "persons");
        setExtractor(extractor);
    }
}
