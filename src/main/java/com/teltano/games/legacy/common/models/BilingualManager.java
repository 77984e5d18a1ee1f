package com.teltano.games.legacy.common.models;

import android.content.Context;

import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.GameImage;

/**
 * Language switch of the bilingual builds (resources in a main and an extra language).
 * Game.getBilingualManager() returns null in a build that has one language only.
 */
public interface BilingualManager {

    /** Folder prefix of the language files to use, e.g. "fr". */
    String getBilingualResourceFilePrefix(Context context);

    /** Attaches the audio of the extra language to the challenges. */
    void setBilingualAudioChallenges(ChallengeQuestion[] challenges, Context context);

    /** Sets the description of the picture in the language to show. */
    void setBilingualDescription(GameImage gameImage, Context context, String mainLang);
}
