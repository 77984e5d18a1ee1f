package com.teltano.games.legacy.common.utils;

import com.brimevel.platform.server.ConnectionConstants;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;

/**
 * URLs of the results and online games requests. They go to the app endpoint like every request of
 * ConnectionConstants ("&service=NAME" + parameters + device parameters + "&userId=" of the
 * account). (The persons requests are in com.teltano.stimart.utils.StimartConnectionConstants.)
 */
public final class StimartConnectionConstants {

    private StimartConnectionConstants() {
    }

    private static String account() {
        return ConnectionConstants.userParam(ConnectionConstants.currentAccount());
    }

    /**
     * Sending of a result: "&result=" the result as JSON (Result.toJSON). Answer: resultId,
     * gameResult and gameOpponent (online games). Null when the result cannot be written.
     */
    public static String urlAddResult(Result result) throws UnsupportedEncodingException {
        try {
            return ConnectionConstants.service("addResult")
                    + "&result=" + ConnectionConstants.encode(result.toJSON().toString()) + account();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The results of the account's persons (force: all of them, not only the new ones); answer: JSON array. */
    public static String urlSynchroResults(boolean force) {
        return ConnectionConstants.service("synchroResults") + "&force=" + (force ? "Y" : "N") + account();
    }

    /** Champion trophies of the month; answer: {trophies: [...]}. */
    public static String urlChampionTrophies() {
        return ConnectionConstants.service("championTrophies") + account();
    }

    /** Institutions of the account's community; answer: {institutions: [...]}. */
    public static String urlGetInstitutionsInCommunity() {
        return ConnectionConstants.service("getInstitutionsInCommunity") + account();
    }

    /** Last opponents of a person; answer: {opponents: [...]}. */
    public static String urlGetRecentOpponents(int serverId, int userId, int limit, boolean withInstitutions) {
        return ConnectionConstants.service("getRecentOpponents") + "&personServerId=" + serverId
                + "&userId=" + userId + "&limit=" + limit + "&withInstitutions=" + (withInstitutions ? "Y" : "N");
    }

    /** Players whose pseudo matches; answer: {players: [...]}. */
    public static String urlSearchOnlinePlayer(String pseudo, int userId) {
        return ConnectionConstants.service("searchOnlinePlayer") + "&pseudo=" + ConnectionConstants.encode(pseudo)
                + "&userId=" + userId;
    }

    /**
     * Start of an online game against the chosen opponent (Game.opponentPlayer; none = a random
     * one); answer: {game{id, firstnameOpponent}, questions[] or gameContent}.
     */
    public static String urlStartOnlineGame(Game game, String personServerId, int userId, int nbQuestions, String mode, String extra) {
        StringBuilder url = new StringBuilder(ConnectionConstants.service("startOnlineGame"))
                .append("&game=").append(ConnectionConstants.encode(game.mnemonic))
                .append("&gameNumber=").append(game.gameNumber)
                .append("&level=").append(game.level)
                .append("&personServerId=").append(ConnectionConstants.encode(personServerId))
                .append("&userId=").append(userId)
                .append("&nbQuestions=").append(nbQuestions)
                .append("&mode=").append(ConnectionConstants.encode(mode))
                .append("&extra=").append(ConnectionConstants.encode(extra));
        if (game.opponentPlayer != null) {
            url.append("&opponentServerId=").append(game.opponentPlayer.getServerId())
                    .append("&opponentUserId=").append(game.opponentPlayer.getUserId());
        }
        return url.toString();
    }
}
