package com.teltano.person.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player of a multi-player game as exchanged in JSON (name and first name).
 */
public class Person {

    private final String name;
    private final String firstName;

    public Person(String name, String firstName) {
        this.name = name;
        this.firstName = firstName;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("firstname", firstName);
        return json;
    }
}
