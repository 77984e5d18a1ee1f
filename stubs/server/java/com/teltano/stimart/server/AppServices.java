// STAND-IN: the services of a plain local stand-in for the app's own server. It keeps in memory what
// it is sent (accounts, devices, persons, results, online games) and answers from it with the app's
// error names; every subscription, payment confirmation and code is answered unpaid / refused.
// It is not part of the app (test sources only).
package com.teltano.stimart.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The services of the stand-in server, one per "service" name of the app's requests
 * (com.brimevel.platform.server.ConnectionConstants and the two StimartConnectionConstants).
 * Replies are JSON; a failure is {"error": NAME} with the names the app's tasks map to their codes.
 *
 * <ul>
 * <li>Accounts: createAccount (duplicateUserEmail, duplicateUserPseudo, duplicateInstitutionName,
 * invalidEmail; a partner code is refused with invalidCode), logIn (UNKNOWN_LOGIN,
 * WRONG_PASSWORD). The reply is the account's data (Account.setAccount keys). Nothing is ever paid
 * here: an account is in visit mode with no subscription (no subscription dates, subscription state
 * "KO"), unless a test sets them.</li>
 * <li>Devices: a device is known once an account was created or logged in from it (the device
 * parameters androidId / serialNumber). checkAndSetDevice answers a known device with its account
 * data; an unknown one with {"error":"unknownDevice"} and the data of no account (visit mode,
 * userId -1). Each device gets a "random" (its key for the shop page).</li>
 * <li>Unpaid / refused: activateSubscription → subscriptionState "KO"; inAppPaymentConfirmation →
 * error paymentNotConfirmed; consumeCode → error invalidCode; subscription (offer by
 * e-mail) → status OK (the request is only recorded).</li>
 * <li>Persons (per account): addPerson (serverId; a person of the same name: "duplicatePerson" from
 * the profile sheet, a conflictId from a synchronisation, then the merged person), synchroPersons,
 * updatePerson / deletePerson (duplicatePerson, unknownPerson).</li>
 * <li>Results: addResult (resultId, gameResult and, in an online game the opponent has played,
 * gameOpponent), synchroResults.</li>
 * <li>Online opponents: searchOnlinePlayer, getRecentOpponents, startOnlineGame (joins a game another player started against this person, else starts one
 * against the chosen or a random player; error noOpponent when nobody else has a profile).</li>
 * <li>Resources: getResources lists the files of the resource pack (paths relative to the pack,
 * fetched from the static host).</li>
 * </ul>
 */
public final class AppServices {

    private static final String MODE_VISIT = "visit";

    /** An account of the server. */
    public static final class AccountRecord {
        public final int userId;
        public String email = "", pseudo = "", password = "", type = "", institution = "", name = "", firstname = "",
                contactName = "", address = "", city = "", zip = "", phone = "";
        public boolean endSubscriptionLetter = true, newsLetter = true, statsLetter = true;
        /** None unless a test sets them. */
        public String beginSubscription, endSubscription;
        public String subscriptionState = "KO";
        /** The account's mode; always "visit" here unless a test sets it (nothing is paid on this server). */
        public String mode = MODE_VISIT;

        AccountRecord(int userId) {
            this.userId = userId;
        }

        /** The name other players see: the pseudo, or the institution's name. */
        public String displayName() {
            return !pseudo.isEmpty() ? pseudo : !institution.isEmpty() ? institution : email;
        }
    }

    /** A device that has asked the server something. */
    static final class DeviceRecord {
        final String key;
        final String random;
        int userId = -1;
        String registrationToken;

        DeviceRecord(String key, String random) {
            this.key = key;
            this.random = random;
        }
    }

    /** A person (profile) of an account. */
    static final class PersonRecord {
        final int serverId;
        final int userId;
        String name = "", firstname = "", birthdate = "", sex = "", role = "", icon = "", favoriteGames = "";
        boolean animator;
        boolean active = true;

        PersonRecord(int serverId, int userId) {
            this.serverId = serverId;
            this.userId = userId;
        }
    }

    /** A result sent by the app, with the id the server gave it. */
    static final class ResultRecord {
        final int resultId;
        final int userId;
        final JSONObject json;

        ResultRecord(int resultId, int userId, JSONObject json) {
            this.resultId = resultId;
            this.userId = userId;
            this.json = json;
        }
    }

    /** An online game between two persons. */
    static final class OnlineGame {
        final int id;
        final String game;
        final int level;
        final PersonRecord first;
        final PersonRecord second;

        OnlineGame(int id, String game, int level, PersonRecord first, PersonRecord second) {
            this.id = id;
            this.game = game;
            this.level = level;
            this.first = first;
            this.second = second;
        }

        PersonRecord other(int personServerId) {
            return first.serverId == personServerId ? second : first;
        }

        boolean has(int personServerId) {
            return first.serverId == personServerId || second.serverId == personServerId;
        }
    }

    private final File resources;
    private final Random random = new SecureRandom();
    private final Map<Integer, AccountRecord> accounts = new LinkedHashMap<>();
    private final Map<String, DeviceRecord> devices = new LinkedHashMap<>();
    private final Map<Integer, PersonRecord> persons = new LinkedHashMap<>();
    private final List<ResultRecord> results = new ArrayList<>();
    private final List<OnlineGame> onlineGames = new ArrayList<>();
    private final List<String> subscriptionRequests = new ArrayList<>();
    private int nextUserId = 1;
    private int nextPersonId = 1;
    private int nextResultId = 1;
    private int nextGameId = 1;

    AppServices(File resources) {
        this.resources = resources;
    }

    /** The reply (JSON text) to a service request. */
    public synchronized String answer(String service, Map<String, String> params) {
        try {
            return dispatch(service, new Params(params)).toString();
        } catch (JSONException e) {
            return "{\"error\":\"serverError\"}";
        }
    }

    private Object dispatch(String service, Params p) throws JSONException {
        switch (service) {
            case "createAccount":
                return createAccount(p);
            case "logIn":
                return logIn(p);
            case "checkAndSetDevice":
                return checkAndSetDevice(p);
            case "sendRegistrationToken":
                device(p).registrationToken = p.get("token");
                return ok();
            case "synchroEnd":
                return synchroEnd(p);
            case "activateSubscription":
                return activateSubscription(p);
            case "inAppPaymentConfirmation":
                return error("paymentNotConfirmed");
            case "consumeCode":
                return error("invalidCode");
            case "subscription":
                subscriptionRequests.add(p.get("email"));
                return ok();
            case "retrieveCode":
                return findByLogin(p.get("email")) != null || findByLogin(p.get("pseudo")) != null
                        ? ok() : error("userNotFound");
            case "addPerson":
                return addPerson(p);
            case "synchroPersons":
                return synchroPersons(p);
            case "updatePerson":
            case "deletePerson":
                return updatePerson(p, service.equals("deletePerson"));
            case "addResult":
                return addResult(p);
            case "synchroResults":
                return synchroResults(p);
            case "searchOnlinePlayer":
                return searchOnlinePlayer(p);
            case "getRecentOpponents":
                return recentOpponents(p);
            case "startOnlineGame":
                return startOnlineGame(p);
            case "getResources":
                return resourcesReply();
            default:
                return error("unknownService");
        }
    }

    // ------------------------------------------------------------------ accounts and devices

    private JSONObject createAccount(Params p) throws JSONException {
        String email = p.get("email").trim();
        String pseudo = p.get("pseudo").trim();
        String institution = p.get("institutionName").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error("invalidEmail");
        }
        if (findByEmail(email) != null) {
            return error("duplicateUserEmail");
        }
        if (!pseudo.isEmpty() && findByPseudo(pseudo) != null) {
            return error("duplicateUserPseudo");
        }
        if (!institution.isEmpty()) {
            for (AccountRecord other : accounts.values()) {
                if (other.institution.equalsIgnoreCase(institution) && other.zip.equals(p.get("zipCode"))) {
                    return error("duplicateInstitutionName");
                }
            }
        }
        if (!p.get("code").isEmpty()) {
            // No partner or subscription code is valid here.
            return error("invalidCode");
        }
        AccountRecord account = new AccountRecord(nextUserId++);
        account.email = email;
        account.pseudo = pseudo;
        account.password = p.get("password");
        String type = p.get("institutionType");
        account.type = type.isEmpty() && institution.isEmpty() ? "HOME" : type;
        account.institution = institution;
        account.name = p.get("name");
        account.firstname = p.get("firstname");
        account.contactName = p.get("contactName");
        account.address = p.get("address");
        account.city = p.get("city");
        account.zip = p.get("zipCode");
        account.phone = p.get("phone");
        account.endSubscriptionLetter = !p.get("endSubscriptionLetter").equals("N");
        account.newsLetter = !p.get("newsLetter").equals("N");
        account.statsLetter = !p.get("statsLetter").equals("N");
        accounts.put(account.userId, account);
        DeviceRecord device = device(p);
        device.userId = account.userId;
        return accountData(account, device);
    }

    private JSONObject logIn(Params p) throws JSONException {
        AccountRecord account = findByLogin(p.get("login"));
        if (account == null) {
            return error("UNKNOWN_LOGIN");
        }
        if (!account.password.equals(p.get("password"))) {
            return error("WRONG_PASSWORD");
        }
        DeviceRecord device = device(p);
        device.userId = account.userId;
        return accountData(account, device);
    }

    private JSONObject checkAndSetDevice(Params p) throws JSONException {
        DeviceRecord device = device(p);
        AccountRecord account = accounts.get(device.userId);
        if (account != null) {
            return accountData(account, device);
        }
        // An unknown device: no account, visit mode.
        return noAccountData(device).put("error", "unknownDevice");
    }

    private JSONObject synchroEnd(Params p) throws JSONException {
        AccountRecord account = accounts.get(p.getInt("userId", -1));
        return account != null ? accountData(account, device(p)) : new JSONObject();
    }

    private JSONObject activateSubscription(Params p) throws JSONException {
        AccountRecord account = accounts.get(p.getInt("userId", -1));
        if (account == null) {
            return new JSONObject().put("subscriptionState", "KO");
        }
        // Nothing was paid: the subscription stays refused.
        account.subscriptionState = "KO";
        return accountData(account, device(p));
    }

    /** The account keys Account.setAccount reads. */
    private JSONObject accountData(AccountRecord account, DeviceRecord device) throws JSONException {
        return new JSONObject()
                .put("userId", account.userId)
                .put("email", account.email)
                .put("pseudo", account.pseudo)
                .put("name", account.name)
                .put("firstname", account.firstname)
                .put("contactName", account.contactName)
                .put("address", account.address)
                .put("institution", account.institution)
                .put("type", account.type)
                .put("institutionId", account.institution.isEmpty() ? 0 : account.userId)
                .put("communityName", "")
                .put("communityType", "")
                .put("communityId", 0)
                .put("communityCode", "")
                .put("city", account.city)
                .put("zip", account.zip)
                .put("phoneNumber", account.phone)
                .put("code", "")
                .put("random", device.random)
                .put("mode", account.mode)
                .put("subsPurchaseToken", "")
                .put("subscriptionState", account.subscriptionState)
                .put("beginSubscription", account.beginSubscription)
                .put("endSubscription", account.endSubscription)
                .put("receiveEndSubscriptionLetter", account.endSubscriptionLetter)
                .put("receiveNewsLetter", account.newsLetter)
                .put("receiveStatsLetter", account.statsLetter);
    }

    /** The data of no account: visit mode. */
    private JSONObject noAccountData(DeviceRecord device) throws JSONException {
        return new JSONObject()
                .put("userId", -1)
                .put("email", "")
                .put("pseudo", "")
                .put("institution", "")
                .put("type", "")
                .put("code", "")
                .put("random", device.random)
                .put("mode", MODE_VISIT)
                .put("subsPurchaseToken", "")
                .put("subscriptionState", "");
    }

    /** The device of the request (its androidId, else its serialNumber), recorded on first sight. */
    private DeviceRecord device(Params p) {
        String key = !p.get("androidId").isEmpty() ? p.get("androidId") : p.get("serialNumber");
        DeviceRecord device = devices.get(key);
        if (device == null) {
            device = new DeviceRecord(key, Long.toHexString(random.nextLong()));
            devices.put(key, device);
        }
        return device;
    }

    private AccountRecord findByLogin(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        AccountRecord account = findByEmail(login.trim());
        return account != null ? account : findByPseudo(login.trim());
    }

    private AccountRecord findByEmail(String email) {
        for (AccountRecord account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email)) return account;
        }
        return null;
    }

    private AccountRecord findByPseudo(String pseudo) {
        for (AccountRecord account : accounts.values()) {
            if (!account.pseudo.isEmpty() && account.pseudo.equalsIgnoreCase(pseudo)) return account;
        }
        return null;
    }

    /**
     * Adds an individual account as if it had been created from another device (used to start the
     * server with accounts to sign in with).
     */
    public synchronized AccountRecord addAccount(String email, String pseudo, String password) {
        AccountRecord account = new AccountRecord(nextUserId++);
        account.email = email;
        account.pseudo = pseudo;
        account.password = password;
        account.type = "HOME";
        accounts.put(account.userId, account);
        return account;
    }

    /** The accounts kept, oldest first. */
    public synchronized List<AccountRecord> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** The registration (notification) token a device sent last; null when none. */
    public synchronized String registrationToken(String androidIdOrSerial) {
        DeviceRecord device = devices.get(androidIdOrSerial);
        return device == null ? null : device.registrationToken;
    }

    // ------------------------------------------------------------------ persons

    private JSONObject addPerson(Params p) throws JSONException {
        AccountRecord account = accounts.get(p.getInt("userId", -1));
        if (account == null) {
            return error("unknownUser");
        }
        boolean sync = p.get("sync").equals("Y");
        PersonRecord same = samePerson(account.userId, p.get("name"), p.get("firstname"), -1);
        if (same != null) {
            if (!sync) {
                return new JSONObject().put("serverId", "duplicatePerson");
            }
            String conflictId = p.get("conflictId");
            if (conflictId.isEmpty()) {
                return new JSONObject().put("conflictId", String.valueOf(same.serverId));
            }
            // The conflict is solved by merging into the server's person.
            JSONObject person = personJson(same).put("solved", "Merge");
            return new JSONObject().put("person", person.toString());
        }
        PersonRecord person = new PersonRecord(nextPersonId++, account.userId);
        fill(person, p);
        persons.put(person.serverId, person);
        return new JSONObject().put("serverId", String.valueOf(person.serverId));
    }

    private JSONArray synchroPersons(Params p) throws JSONException {
        int userId = p.getInt("userId", -1);
        JSONArray array = new JSONArray();
        for (PersonRecord person : persons.values()) {
            if (person.userId == userId) {
                array.put(personJson(person));
            }
        }
        return array;
    }

    private JSONObject updatePerson(Params p, boolean delete) throws JSONException {
        int userId = p.getInt("userId", -1);
        PersonRecord person = persons.get(p.getInt("serverId", -1));
        if (person == null || person.userId != userId || !person.active) {
            return error("unknownPerson");
        }
        if (delete) {
            person.active = false;
            return ok();
        }
        if (samePerson(userId, p.get("name"), p.get("firstname"), person.serverId) != null) {
            return error("duplicatePerson");
        }
        fill(person, p);
        return ok();
    }

    private PersonRecord samePerson(int userId, String name, String firstname, int except) {
        for (PersonRecord person : persons.values()) {
            if (person.userId == userId && person.active && person.serverId != except
                    && person.name.equalsIgnoreCase(name.trim()) && person.firstname.equalsIgnoreCase(firstname.trim())) {
                return person;
            }
        }
        return null;
    }

    private static void fill(PersonRecord person, Params p) {
        person.name = p.get("name").trim();
        person.firstname = p.get("firstname").trim();
        person.birthdate = p.get("birthdate");
        person.sex = p.get("sex");
        person.role = p.get("role");
        person.icon = p.get("icon");
        person.favoriteGames = p.get("favoriteGames");
        person.animator = p.get("animator").equals("Y");
    }

    private static JSONObject personJson(PersonRecord person) throws JSONException {
        return new JSONObject()
                .put("serverId", String.valueOf(person.serverId))
                .put("name", person.name)
                .put("firstname", person.firstname)
                .put("birthdate", person.birthdate)
                .put("sex", person.sex)
                .put("role", person.role)
                .put("icon", person.icon)
                .put("favoriteGames", person.favoriteGames)
                .put("animator", person.animator ? "Y" : "N")
                .put("active", person.active ? "A" : "I");
    }

    // ------------------------------------------------------------------ results

    private JSONObject addResult(Params p) throws JSONException {
        int userId = p.getInt("userId", -1);
        if (!accounts.containsKey(userId)) {
            return error("unknownUser");
        }
        JSONObject result;
        try {
            result = new JSONObject(p.get("result"));
        } catch (JSONException e) {
            return error("invalidResult");
        }
        ResultRecord record = new ResultRecord(nextResultId++, userId, result);
        result.put("resultId", String.valueOf(record.resultId));
        results.add(record);

        JSONObject reply = new JSONObject()
                .put("resultId", String.valueOf(record.resultId))
                .put("gameResult", new JSONObject()
                        .put("duration", result.optLong("duration"))
                        .put("score", result.optInt("points")));
        JSONObject opponent = opponentResult(result);
        if (opponent != null) {
            reply.put("gameOpponent", opponent);
        }
        return reply;
    }

    /** The opponent's side of the online game of a result, when the opponent has played it. */
    private JSONObject opponentResult(JSONObject result) throws JSONException {
        int gameId = result.optInt("onlineGameId");
        int personServerId = result.optInt("personServerId");
        OnlineGame game = onlineGame(gameId);
        if (game == null || !game.has(personServerId)) {
            return null;
        }
        PersonRecord other = game.other(personServerId);
        for (int i = results.size() - 1; i >= 0; i--) {
            JSONObject theirs = results.get(i).json;
            if (theirs.optInt("onlineGameId") == gameId && theirs.optInt("personServerId") == other.serverId) {
                JSONObject opponent = new JSONObject().put("pseudoOpponent", pseudoOf(other));
                String state = theirs.optString("state");
                if (state.equals("interrupted")) {
                    opponent.put("interruptedOpponent", 1);
                } else if (state.equals("saved")) {
                    opponent.put("interruptedOpponent", 2);
                } else {
                    opponent.put("interruptedOpponent", 0)
                            .put("gameDurationOpponent", theirs.optLong("duration"))
                            .put("scoreOpponent", theirs.optInt("points"));
                }
                return opponent;
            }
        }
        return null;
    }

    private JSONArray synchroResults(Params p) {
        int userId = p.getInt("userId", -1);
        JSONArray array = new JSONArray();
        for (ResultRecord record : results) {
            if (record.userId == userId) {
                array.put(record.json);
            }
        }
        return array;
    }

    // ------------------------------------------------------------------ online opponents

    private JSONObject searchOnlinePlayer(Params p) throws JSONException {
        String search = p.get("pseudo").trim().toLowerCase(Locale.ROOT);
        int userId = p.getInt("userId", -1);
        JSONArray players = new JSONArray();
        for (PersonRecord person : persons.values()) {
            AccountRecord account = accounts.get(person.userId);
            if (person.active && account != null && person.userId != userId
                    && account.displayName().toLowerCase(Locale.ROOT).contains(search)) {
                players.put(player(person));
            }
        }
        return new JSONObject().put("players", players);
    }

    private JSONObject recentOpponents(Params p) throws JSONException {
        int personServerId = p.getInt("personServerId", -1);
        int limit = p.getInt("limit", 10);
        JSONArray opponents = new JSONArray();
        List<Integer> seen = new ArrayList<>();
        List<OnlineGame> latestFirst = new ArrayList<>(onlineGames);
        Collections.reverse(latestFirst);
        for (OnlineGame game : latestFirst) {
            if (game.has(personServerId) && opponents.length() < limit) {
                PersonRecord other = game.other(personServerId);
                if (!seen.contains(other.serverId)) {
                    seen.add(other.serverId);
                    opponents.put(player(other));
                }
            }
        }
        return new JSONObject().put("opponents", opponents);
    }

    private JSONObject startOnlineGame(Params p) throws JSONException {
        int userId = p.getInt("userId", -1);
        PersonRecord me = persons.get(p.getInt("personServerId", -1));
        if (me == null || me.userId != userId || !me.active) {
            return error("unknownPerson");
        }
        String gameName = p.get("game");
        int level = p.getInt("level", 0);
        int opponentServerId = p.getInt("opponentServerId", -1);

        // A game another player started against this person and that this person has not played.
        for (OnlineGame game : onlineGames) {
            if (game.second == me && game.game.equals(gameName) && !hasPlayed(game, me)
                    && (opponentServerId == -1 || game.first.serverId == opponentServerId)) {
                return onlineGameReply(game, game.first);
            }
        }
        PersonRecord opponent = persons.get(opponentServerId);
        if (opponent == null || !opponent.active || opponent.userId == userId) {
            List<PersonRecord> others = new ArrayList<>();
            for (PersonRecord person : persons.values()) {
                if (person.active && person.userId != userId && accounts.containsKey(person.userId)) {
                    others.add(person);
                }
            }
            if (others.isEmpty()) {
                return error("noOpponent");
            }
            opponent = others.get(random.nextInt(others.size()));
        }
        OnlineGame game = new OnlineGame(nextGameId++, gameName, level, me, opponent);
        onlineGames.add(game);
        return onlineGameReply(game, opponent);
    }

    private boolean hasPlayed(OnlineGame game, PersonRecord person) {
        for (ResultRecord record : results) {
            if (record.json.optInt("onlineGameId") == game.id && record.json.optInt("personServerId") == person.serverId) {
                return true;
            }
        }
        return false;
    }

    private JSONObject onlineGameReply(OnlineGame game, PersonRecord opponent) throws JSONException {
        return new JSONObject()
                .put("game", new JSONObject()
                        .put("id", game.id)
                        .put("firstnameOpponent", opponent.firstname)
                        .put("pseudoOpponent", pseudoOf(opponent)))
                .put("questions", new JSONArray())
                .put("gameContent", "");
    }

    private OnlineGame onlineGame(int id) {
        for (OnlineGame game : onlineGames) {
            if (game.id == id) return game;
        }
        return null;
    }

    private JSONObject player(PersonRecord person) throws JSONException {
        return new JSONObject()
                .put("userId", person.userId)
                .put("serverId", person.serverId)
                .put("pseudo", pseudoOf(person))
                .put("intern", false);
    }

    private String pseudoOf(PersonRecord person) {
        AccountRecord account = accounts.get(person.userId);
        String name = account != null ? account.displayName() : "";
        return person.firstname.isEmpty() ? name : name + " (" + person.firstname + ")";
    }

    // ------------------------------------------------------------------ resource pack

    /** Files of the resource pack, paths relative to it, sorted (READMEs and build sources left out). */
    public List<String> resourceList() {
        List<String> paths = new ArrayList<>();
        collect(resources, "", paths);
        Collections.sort(paths);
        return paths;
    }

    private static void collect(File folder, String prefix, List<String> paths) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, prefix + name + "/", paths);
            } else if (!name.startsWith("README") && !name.endsWith(".md") && !name.endsWith(".py") && !name.endsWith(".sql")) {
                paths.add(prefix + name);
            }
        }
    }

    private JSONObject resourcesReply() throws JSONException {
        JSONArray files = new JSONArray();
        for (String path : resourceList()) {
            files.put(new JSONObject().put("path", path).put("url", path));
        }
        return new JSONObject().put("files", files).put("downloadLimitReached", false);
    }

    /** The file of the resource pack at a URL path ("/images/x.png"); null when there is none. */
    File resourceFile(String urlPath) {
        String relative = urlPath.startsWith("/") ? urlPath.substring(1) : urlPath;
        if (relative.isEmpty() || relative.contains("..") || !resourceList().contains(relative)) {
            return null;
        }
        File file = new File(resources, relative);
        try {
            return file.getCanonicalPath().startsWith(resources.getCanonicalPath()) && file.isFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "OK");
    }

    private static JSONObject error(String name) throws JSONException {
        return new JSONObject().put("error", name);
    }

    /** Request parameters; a missing one reads as "". */
    private static final class Params {
        private final Map<String, String> values;

        Params(Map<String, String> values) {
            this.values = values;
        }

        String get(String name) {
            String value = values.get(name);
            return value == null ? "" : value;
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }
}
