package com.teltano.person.model;

import org.json.JSONObject;

/**
 * Builds the Person of a JSON player ("name", "firstname").
 */
public class PersonFactory {

    public Person createPerson(JSONObject json) {
        return new Person(json.optString("name", ""), json.optString("firstname", json.optString("firstName", "")));
    }
}
