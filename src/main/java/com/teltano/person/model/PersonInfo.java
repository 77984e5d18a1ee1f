/*
 * Holds one player's running score and the result of their last answer, wrapped around a Person
 * built from JSON by a static PersonFactory shared by all instances. Each JSON constructor goes
 * through the three-argument one, starting with score 0 and no answer by default. Equality
 * compares only name and first name, ignoring score and answer state.
 */
package com.teltano.person.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo {

    public Person person;
    private int score;
    private JSONObject jsonPlayer;

    // Last Answer state
    private int lastAnswerSuccessState;
    public static int STATE_NO_ANSWER = 0;
    public static int STATE_SUCCESSFUL_ANSWER = 1;
    public static int STATE_FAILURE_ANSWER = 2;

    static PersonFactory personFactory;

    public static void setPersonFactory(PersonFactory factory) {
        personFactory = factory;
    }

    public PersonInfo() {}

    public PersonInfo(JSONObject jsonPlayer, int score, int lastAnswerSuccessState) throws JSONException {
        // Throws NullPointerException if setPersonFactory has not been called before any JSON
        // constructor runs.
        person = personFactory.createPerson(jsonPlayer);
        this.score = score;
        this.lastAnswerSuccessState = lastAnswerSuccessState;
        try {
            // jsonPlayer comes from the person's own serialization, not the caller's object; a
            // JSONException is swallowed and leaves jsonPlayer null.
            this.jsonPlayer = person.toJSON();
        }
        catch (JSONException jSONException) {
        }
    }

    public PersonInfo(JSONObject jsonPlayer, int score) throws JSONException  {
        this(jsonPlayer, score, STATE_NO_ANSWER);
    }

    public PersonInfo(JSONObject jsonPlayer) throws JSONException  {
        this(jsonPlayer, 0);
    }

    public Person getPerson() {
        return person;
    }

    public JSONObject getJsonPlayer() {
        return jsonPlayer;
    }

    public int getScore() {
        return score;
    }

    public void resetScore() {
        score = 0;
    }

    public void incrementScore() {
        score++;
    }

    public void decrementScore() {
        // Score never goes below zero, so at 0 this call changes nothing.
        if (score > 0)
            score--;
    }

    public int getLastAnswerState() {
        return lastAnswerSuccessState;
    }

    public void setLastAnswerSuccessful() {
        lastAnswerSuccessState = STATE_SUCCESSFUL_ANSWER;
    }

    public boolean isLastAnswerSuccessful() {
        return lastAnswerSuccessState == STATE_SUCCESSFUL_ANSWER;
    }

    public void setLastAnswerFailure() {
        lastAnswerSuccessState = STATE_FAILURE_ANSWER;
    }

    public boolean isLastAnswerFailure() {
        return lastAnswerSuccessState == STATE_FAILURE_ANSWER;
    }

    public void resetLastAnswerState() {
        lastAnswerSuccessState = STATE_NO_ANSWER;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj== null) return false;
        if (obj == this) return true;
        if (!(obj instanceof PersonInfo)) return false;
        PersonInfo personInfo = (PersonInfo) obj;

        return getPerson().getName().equals(personInfo.getPerson().getName())
                && getPerson().getFirstName().equals(personInfo.getPerson().getFirstName());

    }

    @Override
    public String toString() {
        String personString = "Person: "+person.getName()+", ";


        // For a person named "Doe" with score 3 this yields "Person: Doe, , score: 3".
        return personString+", score: "+score;
    }
}
