package com.teltano.games.legacy.common.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A possible opponent of an online game: a local profile (intern) or a player / institution found
 * on the server.
 */
public class Player {

    private int userId;
    private int serverId;
    private int personId;
    private String pseudo;
    private boolean intern;

    /**
     * @param serverId the server id of the person, null when the person has none yet (0)
     */
    public Player(int userId, Integer serverId, String pseudo, boolean intern) {
        this.userId = userId;
        this.serverId = serverId != null ? serverId : 0;
        this.personId = this.serverId;
        this.pseudo = pseudo != null ? pseudo : "";
        this.intern = intern;
    }

    /**
     * A player of a server reply: "pseudo" (or "name"), "userId", "serverId" (or "personServerId",
     * or "id"), "intern" (false when absent).
     */
    public Player(JSONObject json) {
        this(json.optInt("userId", 0),
                json.has("serverId") ? json.optInt("serverId") : json.has("personServerId") ? json.optInt("personServerId") : json.optInt("id", 0),
                json.has("pseudo") ? json.optString("pseudo", "") : json.optString("name", ""),
                json.optBoolean("intern", false));
    }

    /** The players of a server array; entries that are not objects are skipped. */
    public static Player[] jsonToPlayers(JSONArray array) {
        if (array == null) {
            return new Player[0];
        }
        java.util.ArrayList<Player> players = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                players.add(new Player(json));
            }
        }
        return players.toArray(new Player[0]);
    }

    /** The pseudos of the players, in order (an empty string for a null entry). */
    public static String[] getPlayersPseudos(Player[] players) {
        if (players == null) {
            return new String[0];
        }
        String[] pseudos = new String[players.length];
        for (int i = 0; i < players.length; i++) {
            pseudos[i] = players[i] != null ? players[i].getPseudo() : "";
        }
        return pseudos;
    }

    public int getUserId() {
        return userId;
    }

    public int getServerId() {
        return serverId;
    }

    /** Id of the person played against; 0 = any person of the institution. */
    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public String getPseudo() {
        return pseudo;
    }

    public boolean isIntern() {
        return intern;
    }

    public void setIntern(boolean intern) {
        this.intern = intern;
    }

    @Override
    public String toString() {
        return "Player{" + pseudo + ", userId=" + userId + ", serverId=" + serverId + ", personId=" + personId
                + ", intern=" + intern + "}";
    }
}
