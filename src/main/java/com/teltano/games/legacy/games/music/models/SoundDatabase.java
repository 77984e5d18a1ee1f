/*
 * Loads music challenges from the resource database, filtered by a category chosen from the
 * current game mode. The mode maps to a quoted category string and a song flag. The database is
 * opened, queried and closed, then the results get bilingual audio when a bilingual manager
 * exists, and their answer options are shuffled.
 */
package com.teltano.games.legacy.games.music.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.dao.ExtractorResources;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeProvider;
import com.teltano.games.legacy.games.ChallengeQuestion;

public class SoundDatabase implements ChallengeProvider {

    private Context context;
    private static final String TAG = "SoundDatabase";

    public SoundDatabase(Context c) {
        this.context = c;
    }

    @Override
    public ChallengeQuestion[] getChallenges(int level, int n, boolean random) {
        // The random flag is ignored; ordering is left to the two-argument overload.
        return getChallenges(level, n);
    }

    public ChallengeQuestion[] getChallenges(int level, int n) {
        ChallengeQuestion[] challengeQuestions;
        // 'COMMON' is kept when there is no current game or mode, or for mode "son". An
        // unrecognised mode sets the filter to null, and isSong is true only for the quiz.
        String filter = "'COMMON'";
        boolean isSong = false;

        if (Game.currentGame != null && Game.currentGame.mode != null) {
            switch (Game.currentGame.mode) {
                case "son":
                    break;
                case "animal":
                    filter = "'ANIMAL'";
                    break;
                case "instrument":
                    filter = "'INSTRUMENT'";
                    break;
                case "quizz_musical":
                    filter = "'QUIZZ_MUSICAL'";
                    isSong=true;
                    break;
                default:
                    filter = null;
                    break;
            }
        }

        // Get challenges from db
        ExtractorResources extractorResources = new ExtractorResources(context);
        extractorResources.open();

        Log.e(TAG,"Try to getChallenges :  level"+level+" |limit"+n+" |filter:"+filter+" |isSong "+isSong+" "+(Game.getBilingualManager() != null));
        challengeQuestions = extractorResources.getChallenges(
                level, n, filter, isSong,"", Game.getBilingualManager() != null);

        extractorResources.close();

        Log.e(TAG,"challenges : "+challengeQuestions);

        // Set sound challenge
        if (challengeQuestions != null) {

            // Bilingual audio is applied before the shuffle. The AudioChallenge[] cast below needs
            // the returned array's runtime type to be AudioChallenge[] or a subtype array;
            // otherwise it throws ClassCastException.
            if (Game.getBilingualManager() != null) {
                Game.getBilingualManager().setBilingualAudioChallenges(challengeQuestions, context);
            }

            // Random order for options
            ChallengeQuestion.randomizeAnswers((AudioChallenge[]) challengeQuestions);
        }

        // May be null when the database query returns null; no shuffle is done in that case.
        return challengeQuestions;
    }
}
