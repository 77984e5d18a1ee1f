/*
 * Holds one player profile: local id, server ids, names, birth date, sex, role, avatar name,
 * animator flag and favourite games. A profile is built either from its fields or from a server
 * JSON object. In the JSON case, blank or null values become null and two spellings of some keys
 * are accepted. Favourite games live in a list but travel as one comma-separated string, read by
 * setFavoriteGames and written by getFavoriteGames. The static currentPerson is the profile shared
 * by the screens that show the active player.
 */
package com.teltano.stimart.common.models;

import android.content.Context;

import com.brimevel.tools.Tools;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A profile (player) of the device. Stored in the person table by Extractor and exchanged with the
 * server (serverId once the server knows it, conflictId while the server reports a conflict).
 */
public class Person {

    /** The person playing now; null until a profile is chosen. */
    public static Person currentPerson;

    public static String sexm = "M";
    public static String sexf = "F";

    /**
     * Stays -1 until setId is called; ProfileIconListNewAdapter compares ids to tell whether a
     * person is the current one.
     */
    private int id = -1;
    private String serverId;
    private String conflictId;
    private String name;
    private String firstName;
    private Date birthDate;
    private String sex;
    private String role;
    private String iconResourceName;
    private boolean animator;
    /**
     * addFavoriteGame keeps this list free of duplicates, but setFavoriteGames fills it as parsed,
     * so repeats in a stored string stay.
     */
    private List<String> favoriteGames = new ArrayList<>();

    public Person(String firstName, String name, Date birthDate, String sex) {
        this.firstName = firstName;
        this.name = name;
        this.birthDate = birthDate;
        this.sex = sex;
    }

    /**
     * A person as the server sends it (persons synchronisation).
     */
    public Person(JSONObject json) {
        // The server id comes from "serverId", or from "id" when "serverId" is missing, null or
        // empty.
        this.serverId = optNonEmpty(json, "serverId");
        if (this.serverId == null) {
            this.serverId = optNonEmpty(json, "id");
        }
        this.name = json.optString("name", "");
        // Tries "firstname" first, then "firstName", then uses an empty string.
        this.firstName = json.optString("firstname", json.optString("firstName", ""));
        String birthdate = optNonEmpty(json, "birthdate");
        this.birthDate = birthdate != null ? Tools.parseDate(birthdate) : null;
        this.sex = optNonEmpty(json, "sex");
        this.role = optNonEmpty(json, "role");
        this.iconResourceName = optNonEmpty(json, "icon");
        String animatorValue = json.optString("animator", "false");
        // Accepts true, 1 and Y, with case ignored for true and Y; a JSON boolean true or number 1
        // also passes because optString turns them into "true" and "1". Any other value, or a
        // missing key, gives false.
        this.animator = animatorValue.equalsIgnoreCase("true") || animatorValue.equals("1") || animatorValue.equalsIgnoreCase("Y");
        setFavoriteGames(optNonEmpty(json, "favoriteGames"));
    }

    /**
     * Returns null for a missing key, a JSON null or an empty string, so the constructor handles
     * all three with one null test.
     */
    private static String optNonEmpty(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        String value = json.optString(key, "");
        return value.isEmpty() ? null : value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getConflictId() {
        return conflictId;
    }

    public void setConflictId(String conflictId) {
        this.conflictId = conflictId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstname(String firstName) {
        this.firstName = firstName;
    }

    /**
     * "Firstname Name", as shown in the profile lists (also the pseudo of the person).
     */
    public String getNameAndFirstname(Context context) {
        return getNameAndFirstname();
    }

    public String getNameAndFirstname() {
        String first = firstName == null ? "" : firstName;
        String last = name == null ? "" : name;
        // Missing parts count as empty and trim drops the joining space: first name "Ana" with a
        // null name gives "Ana", and both null give "".
        return (first + " " + last).trim();
    }

    public Date getBirthDate() {
        return birthDate;
    }

    /** The birth date as "yyyy-MM-dd", or null. */
    public String getBirthDateString() {
        // Builds a new formatter on each call, in US locale so the digits stay ASCII; the date is
        // formatted in the default time zone.
        return birthDate == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthDate);
    }

    public void setBirthdate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isAnimator() {
        return animator;
    }

    public void setAnimator(boolean animator) {
        this.animator = animator;
    }

    public boolean hasIcon() {
        return iconResourceName != null && !iconResourceName.isEmpty();
    }

    public String getIconResourceName() {
        return iconResourceName;
    }

    public void setIconResourceName(String iconResourceName) {
        this.iconResourceName = iconResourceName;
    }

    public List<String> getFavoriteGamesList() {
        // Returns the live list, so changes made through it alter this person. A later
        // setFavoriteGames swaps in a new list that earlier holders no longer see.
        return favoriteGames;
    }

    public void addFavoriteGame(String mnemonic) {
        if (!favoriteGames.contains(mnemonic)) {
            favoriteGames.add(mnemonic);
        }
    }

    public void removeFavoriteGame(String mnemonic) {
        favoriteGames.remove(mnemonic);
    }

    /** The favourite games as stored: mnemonics separated by commas, or null when there are none. */
    public String getFavoriteGames() {
        // An empty list gives null rather than "", and setFavoriteGames reads null back as an
        // empty list.
        return favoriteGames.isEmpty() ? null : String.join(",", favoriteGames);
    }

    public void setFavoriteGames(String commaList) {
        favoriteGames = new ArrayList<>();
        // Each entry is trimmed and blank entries are dropped: " a, ,b," gives [a, b]. Null or
        // blank input leaves the list empty.
        if (commaList != null && !commaList.trim().isEmpty()) {
            for (String mnemonic : Arrays.asList(commaList.split(","))) {
                if (!mnemonic.trim().isEmpty()) {
                    favoriteGames.add(mnemonic.trim());
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Person{id=" + id + ", serverId=" + serverId + ", conflictId=" + conflictId + ", name=" + name
                + ", firstName=" + firstName + ", birthDate=" + getBirthDateString() + ", sex=" + sex
                + ", role=" + role + ", icon=" + iconResourceName + ", animator=" + animator
                + ", favorites=" + favoriteGames + "}";
    }
}
