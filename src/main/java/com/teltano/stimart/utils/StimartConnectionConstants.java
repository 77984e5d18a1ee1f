package com.teltano.stimart.utils;

import com.brimevel.account.Account;
import com.brimevel.platform.server.ConnectionConstants;
import com.teltano.stimart.common.models.Person;

import java.io.UnsupportedEncodingException;

/**
 * URLs of the persons (profiles) requests. They go to the app endpoint like every request of
 * ConnectionConstants ("&service=NAME" + parameters + device parameters + "&userId=").
 * Persons: name, firstname, birthdate (yyyy-MM-dd), sex, role, icon, favoriteGames (comma list),
 * animator (Y/N), localId, serverId, conflictId.
 */
public final class StimartConnectionConstants {

    private StimartConnectionConstants() {
    }

    /**
     * Creation of a person on the server; sync = sent by the synchronisation (true) or by the
     * profile sheet (false). Answer: serverId, or conflictId, or the solved conflict ("person").
     */
    public static String urlAddPerson(Person person, boolean sync) throws UnsupportedEncodingException {
        return ConnectionConstants.service("addPerson") + "&sync=" + (sync ? "Y" : "N")
                + personParams(person) + ConnectionConstants.userParam(ConnectionConstants.currentAccount());
    }

    /** The persons of the account (answer: JSON array of persons, "active" A or I). */
    public static String urlSynchroPersons() {
        return ConnectionConstants.service("synchroPersons") + ConnectionConstants.userParam(ConnectionConstants.currentAccount());
    }

    /** Update (or deletion) of a person known by its serverId. */
    public static String urlUpdatePerson(Person person, boolean delete) throws UnsupportedEncodingException {
        return ConnectionConstants.service(delete ? "deletePerson" : "updatePerson")
                + personParams(person) + ConnectionConstants.userParam(ConnectionConstants.currentAccount());
    }

    private static String personParams(Person person) {
        Account account = ConnectionConstants.currentAccount();
        StringBuilder params = new StringBuilder();
        params.append("&localId=").append(person.getId());
        if (person.getServerId() != null) {
            params.append("&serverId=").append(ConnectionConstants.encode(person.getServerId()));
        }
        if (person.getConflictId() != null) {
            params.append("&conflictId=").append(ConnectionConstants.encode(person.getConflictId()));
        }
        params.append("&name=").append(ConnectionConstants.encode(person.getName()))
                .append("&firstname=").append(ConnectionConstants.encode(person.getFirstName()))
                .append("&birthdate=").append(ConnectionConstants.encode(person.getBirthDateString()))
                .append("&sex=").append(ConnectionConstants.encode(person.getSex()))
                .append("&role=").append(ConnectionConstants.encode(person.getRole()))
                .append("&icon=").append(ConnectionConstants.encode(person.getIconResourceName()))
                .append("&favoriteGames=").append(ConnectionConstants.encode(person.getFavoriteGames()))
                .append("&animator=").append(person.isAnimator() ? "Y" : "N");
        if (account != null && !account.getInstitution().isEmpty()) {
            params.append("&institution=").append(ConnectionConstants.encode(account.getInstitution()));
        }
        return params.toString();
    }
}
