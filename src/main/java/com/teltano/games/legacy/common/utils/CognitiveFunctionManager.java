package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.Log;

import com.brimevel.account.Account;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.CognitiveFunction;
import com.teltano.stimart.common.models.AppResourcesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The cognitive functions the games work (memory, attention, ...) with the intensity of each game
 * for each function, read from a JSON file: the downloaded one (resources folder,
 * "<name>.json") when there is one, else the app's asset of that name.
 *
 * Format: {"cognitiveFunctions": [{"mnemonic": "memory", "rank": 1, "name": {"fr": .., "en": ..},
 * "description": {"fr": .., "en": ..}, "games": {"MEMORY": 5, ...}}, ...]}. Names and descriptions
 * are in the language of the app (string "lang"), else the first one given.
 */
public class CognitiveFunctionManager {

    private static final String TAG = "CognitiveFunctionMgr";

    private static List<CognitiveFunction> cognitiveFunctions = new ArrayList<>();

    /**
     * Loads the cognitive functions of the JSON file named jsonName, sorted by rank. On any
     * failure the list stays as it was (empty at first), which means the app has no coach data.
     */
    public static synchronized void initCognitiveFunctionWithJson(String jsonName, Account account) {
        AppResourcesManager resourcesManager = AppResourcesManager.getAppResourcesManager();
        if (resourcesManager == null) {
            Log.e(TAG, "resources manager not created yet");
            return;
        }
        Context context = resourcesManager.getContext();
        String json = readJson(context, resourcesManager, jsonName);
        if (json == null) {
            Log.e(TAG, "no cognitive functions file " + jsonName);
            return;
        }
        try {
            String lang = context.getString(R.string.lang);
            List<CognitiveFunction> list = new ArrayList<>();
            JSONArray array = new JSONObject(json).getJSONArray("cognitiveFunctions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CognitiveFunction cognitiveFunction = new CognitiveFunction(item.getString("mnemonic"),
                        localized(item.opt("name"), lang), item.optInt("rank", i + 1),
                        localized(item.opt("description"), lang));
                JSONObject games = item.optJSONObject("games");
                if (games != null) {
                    Iterator<String> keys = games.keys();
                    while (keys.hasNext()) {
                        String game = keys.next();
                        cognitiveFunction.setIntensityForCognitiveFun(game.toUpperCase(), games.getInt(game));
                    }
                }
                list.add(cognitiveFunction);
            }
            Collections.sort(list, CognitiveFunction.cognitiveFunctionRankSort);
            cognitiveFunctions = list;
            Log.d(TAG, list.size() + " cognitive functions loaded");
        } catch (JSONException e) {
            Log.e(TAG, "bad cognitive functions file " + jsonName, e);
        }
    }

    private static String localized(Object value, String lang) {
        if (value instanceof JSONObject) {
            JSONObject texts = (JSONObject) value;
            if (texts.has(lang)) {
                return texts.optString(lang);
            }
            Iterator<String> keys = texts.keys();
            return keys.hasNext() ? texts.optString(keys.next()) : "";
        }
        return value == null ? "" : String.valueOf(value);
    }

    private static String readJson(Context context, AppResourcesManager resourcesManager, String jsonName) {
        File downloaded = new File(resourcesManager.getPathResources() + jsonName + ".json");
        try (InputStream in = downloaded.exists() ? new FileInputStream(downloaded) : openAsset(context, jsonName)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "read " + jsonName, e);
            return null;
        }
    }

    private static InputStream openAsset(Context context, String jsonName) {
        for (String name : new String[]{jsonName, jsonName + ".json"}) {
            try {
                return context.getAssets().open(name);
            } catch (IOException e) {
                // try the next name
            }
        }
        return null;
    }

    /** The cognitive functions, by rank; empty when none could be loaded. */
    public static List<CognitiveFunction> getCognitiveFunction() {
        return cognitiveFunctions;
    }
}
