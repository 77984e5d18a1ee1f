/*
 * Describes one cognitive function by mnemonic, name, description and a mutable rank, and records
 * how strongly each game works it as an integer intensity keyed by game mnemonic. Intensities go
 * in through setIntensityForCognitiveFun and come back singly, as a weighted mean over several
 * games, as a maximum, as a list of games, or as a map ordered from strongest to weakest. Lookups
 * by mnemonic upper-case the key, so a key must be stored in upper case to be found.
 */
package com.teltano.games.legacy.common.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CognitiveFunction {

    public final String TAG = "CognitiveFunction";

    private final String mnemonic;
    private final String name;
    private final String description;
    private int rank;
    private final HashMap<String, Integer> intensityByGame;

    /**
     * Orders functions by ascending rank, so a function of rank 1 sorts before one of rank 3.
     */
    public static Comparator<CognitiveFunction> cognitiveFunctionRankSort = (cogFun1, cogFun2) -> {
        int cogFunRank1 = cogFun1.getRank();
        int cogFunRank2 = cogFun2.getRank();

        return Integer.compare(cogFunRank1, cogFunRank2);
    };

    public CognitiveFunction(String mnemonic, String name, int rank, String description) {
        this.mnemonic = mnemonic;
        this.name = name;
        this.rank = rank;
        this.description = description;
        this.intensityByGame = new HashMap<String, Integer>();
    }

    public String getMnemonic(){
        return mnemonic;
    }

    public String getName(){
        return name;
    }

    public String getDescription(){
        return description;
    }

    public void setRank(int newRank) {
        rank = newRank;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Either branch leaves a single entry for the mnemonic holding the new intensity; the key is
     * stored exactly as given, not upper-cased.
     */
    public void setIntensityForCognitiveFun(String gameMnemonic, int intensity){
        if(!intensityByGame.containsKey(gameMnemonic))
            intensityByGame.put(gameMnemonic, intensity);
        else{
            intensityByGame.remove(gameMnemonic);
            intensityByGame.put(gameMnemonic, intensity);
        }
    }

    /**
     * Returns 0 for a game with no entry, so such games count as zero in the weighted mean below.
     */
    public int getIntensity(String gameMnemonic){
        Log.d(TAG, "GAME : " + intensityByGame.get(gameMnemonic.toUpperCase()) + " " + gameMnemonic.toUpperCase() + " " + intensityByGame);
        if (!intensityByGame.containsKey(gameMnemonic.toUpperCase())) {
            return 0;
        }
        return intensityByGame.get(gameMnemonic.toUpperCase());
    }

    /**
     * Get mean intensity based on the games described in the HashMap and the ponderation
     * associated to each one of them
     * @param mnemonicAndPonderation
     * @return mean intensity
     */
    public float getIntensity(HashMap<String, Integer> mnemonicAndPonderation){
        // Sums intensity times weight and divides by the sum of the weights: weights A=2 and B=1
        // with intensities 3 and 6 give (6+6)/3 = 4.0. An empty map gives 0f/0f, which is NaN.
        int intensity = 0;
        int totalPonderation = 0;
        for(String mnemonic : mnemonicAndPonderation.keySet()){
            intensity += getIntensity(mnemonic)*mnemonicAndPonderation.get(mnemonic);
            totalPonderation += mnemonicAndPonderation.get(mnemonic);
        }

        return ((float)intensity)/(float) totalPonderation;
    }

    /**
     * Collections.max throws NoSuchElementException when no intensity has been set yet.
     */
    public int getMaxIntensity(){
        return Collections.max(intensityByGame.values());
    }

    public List<String> getAllGames(){
        return new ArrayList<String>(intensityByGame.keySet());
    }

    /**
     * Returns a new map whose iteration order runs from the highest intensity to the lowest;
     * Collections.sort is stable, so equal intensities keep the HashMap's iteration order.
     */
    public LinkedHashMap<String, Integer> sortedByIntensityDesc()
    {
        // 1. Convert Map to List of Map
        List<Map.Entry<String, Integer>> intensityByGameList =
                new ArrayList<>(intensityByGame.entrySet());

        // 2. Sort list with Collections.sort(), provide a custom Comparator
        //    Try switch the o1 o2 position for a different order
        Collections.sort(intensityByGameList,
                (o1, o2) -> (o2.getValue()).compareTo( o1.getValue() ));

        // 3. Loop the sorted list and put it into a new insertion order Map LinkedHashMap
        LinkedHashMap<String, Integer> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : intensityByGameList) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }
}
