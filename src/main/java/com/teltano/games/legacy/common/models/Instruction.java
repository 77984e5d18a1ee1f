/*
 * Builds a game's instruction list, where each entry is a text paired with an image resource id,
 * and also works out the matching audio file path and the joined text to speak. getInstructions
 * first picks a text array and an image array by name from the game's mnemonic, or from its mode
 * for BREAK_TIME. It then overrides that choice per game using difficulty, mode, submode or player
 * count, and a second chain rewrites or trims the texts and sets how many to return. getFileName
 * builds the audio path from the same mnemonic, mode and level data. Many of these choices read
 * the shared static Game.currentGame and Game.nbPlayer rather than only the game argument.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.tools.Tools;

import java.util.Objects;

import java.io.File;

public class Instruction {
    /**
     * Image resource id for this step; getInstructions stores 0 when the image array has no entry
     * at that index.
     */
    public int image;
    public String text;

    private final static String TAG = "Instruction";

    /**
     * Argument order is text first, then image, which is the reverse of the field order.
     */
    public Instruction(String text, int image) {
        this.image = image;
        this.text = text;
    }

    /**
     * The returned path has no extension; only the fallback branch below checks for a ".mp3" file
     * on disk. The level used for the suffixes is Game.currentGame.level, not a value taken from
     * the game argument.
     */
    public static String getFileName(Game game) {
        String filename = AppResourcesManager.getAppResourcesManager().getPathAudiosInstructions()
                + "instruction_";
        if (game == Game.BREAK_TIME) {
            // BREAK_TIME audio is named after its lowercased mode instead of its mnemonic.
            filename += game.mode.toLowerCase();
        } else {
            filename += game.mnemonic.toLowerCase();
            if (game == Game.WHACKAMOLE) {
                // Level 2 appends "_medium" and level 3 appends "_difficult"; level 1 or any other
                // level keeps the plain name, such as "instruction_whackamole".
                switch (Game.currentGame.level) {
                    case 2:
                        filename += "_medium";
                        break;
                    case 3:
                        filename += "_difficult";
                        break;
                }
            } else if (game == Game.COOK) {
                // Only recipe mode gets a level suffix; every other COOK mode uses the plain
                // mnemonic name at every level.
                if (game.mode.equals("recipe")) {
                    switch (Game.currentGame.level) {
                        case 2:
                            filename += "_recipe_medium";
                            break;
                        case 3:
                            filename += "_recipe_difficult";
                            break;
                    }
                }
            } else {
                // The mode suffix is kept only if the matching mp3 already exists; otherwise the
                // plain name is returned. The mode is not lowercased here, so the file name must
                // match its case exactly.
                File fichier = new File(filename + "_" + Game.currentGame.mode + ".mp3");
                if (fichier.exists()) {
                    filename += "_" + Game.currentGame.mode;
                }
            }
        }
        return filename;
    }

    /**
     * @param instructions an array of instructions
     * @return the instructions to speak in a single string
     */
    public static String concatenateInstructions(Instruction[] instructions) {
        // Returns an empty string instead of null, so callers can always speak or append the
        // result.
        if ((instructions == null) || (instructions.length == 0)) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (Instruction instruction : instructions) {
            buffer.append(instruction.text);
            // Every text, including the last, is followed by ". ", so {"Tap", "Wait"} gives "Tap.
            // Wait. ".
            buffer.append(". ");
        }
        return buffer.toString();
    }

    /**
     * Returns at most as many entries as the chosen text array holds. difficulty is used directly
     * as a 1-based index for COLORMIND, WHACKAMOLE and SLIDE_MAZE, so it must be in the range
     * those arrays cover.
     */
    public static Instruction[] getInstructions(Context context, Game game, int difficulty) {
        int id;
        int duration;
        int imagesId;
        Log.d(TAG,"gameMnemonic:"+game.mnemonic);
        String buffer = game.mnemonic;
        // BREAK_TIME resources are named after its mode, like its audio file.
        if (game == Game.BREAK_TIME) {
            buffer = game.mode;
        }
        // These two ids are defaults that the game-specific branches below may replace; later
        // branches treat an id of 0 as "resource not found".
        id = Tools.getIdentifier(context,"array", buffer, "instructions");
        imagesId = Tools.getIdentifier(context,"array", buffer, "instructions_images");

        if (game == Game.COOK) {
            switch (difficulty) {
                // Although default comes first, it still matches only values other than 2 and 3,
                // so difficulty 1 and any unexpected value get the easy ingredient arrays.
                default:
                    id = R.array.cook_instructions_ingredient_easy;
                    imagesId = R.array.cook_instructions_ingredient_easy_images;
                    break;
                case 2:
                    if (game.mode.equals("recipe")) {
                        id = R.array.cook_instructions_recipe_medium;
                        imagesId = R.array.cook_instructions_recipe_medium_images;
                    } else {
                        id = R.array.cook_instructions_ingredient_easy;
                        imagesId = R.array.cook_instructions_ingredient_easy_images;
                    }
                    break;
                case 3:
                    if (game.mode.equals("recipe")) {
                        id = R.array.cook_instructions_recipe_hard;
                        imagesId = R.array.cook_instructions_recipe_hard_images;
                    } else {
                        id = R.array.cook_instructions_ingredient_easy;
                        imagesId = R.array.cook_instructions_ingredient_easy_images;
                    }
                    break;
            }
        } else if ((game == Game.TIMELINE) && (game.allPurposeParameter == 1)) {
            id = R.array.timeline_battle_instructions;
            imagesId = R.array.timeline_battle_instructions_images;
        } else if (game == Game.GEO_LOCAL) {
            // A value of 0 selects place-it; any other value selects name-it.
            if (game.allPurposeParameter == 0) {
                id = R.array.geo_placeit_instructions;
                imagesId = R.array.geo_placeit_instructions_images;
            } else {
                id = R.array.geo_nameit_instructions;
                imagesId = R.array.geo_nameit_instructions_images;
            }

        } else if (game == Game.TANGRAM) {
            // The medium text array is used only if it exists, and the images keep their default.
            if (difficulty == 2) {
                int tempId = Tools.getIdentifier(context, "array", buffer, "instructions_medium");
                if (tempId != 0) {
                    id = tempId;
                }
            }
            if (difficulty == 3) {
                // The hard text id is always set, while the images switch only if a difficult
                // image array exists.
                id = R.array.tangram_instructions_hard;
                int tempImagesId = Tools.getIdentifier(context,"array", buffer, "instructions_images_difficult");
                if (tempImagesId != 0) {
                    imagesId = tempImagesId;
                }
            }
        } else if (game == Game.CALCULUS) {

            Log.d(TAG,"allPurposeDynamicStringParam (FIX) : "+game.mode+" - "+game.mode);
            // The "keyboard" mode gets the free-answer arrays; every other mode gets the standard
            // calculus arrays.
            if (game.mode.equals("keyboard")) {
                id = R.array.calculus_instructions_free_answer;
                imagesId = R.array.calculus_instructions_images_free_answer;
            } else {
                id = R.array.calculus_instructions;
                imagesId = R.array.calculus_instructions_images;
            }
        } else if (game == Game.BLOCK_PUZZLE) {
            int tempInstructionsId;

            // Repeats the default text lookup and keeps the earlier id when this lookup returns 0.
            tempInstructionsId = Tools.getIdentifier(context,"array", buffer, "instructions");
            if (tempInstructionsId != 0) {
                id = tempInstructionsId;
            }
            // With more than one player, the multiplayer text and two-player images replace the
            // defaults wherever they exist.
            if (Game.nbPlayer > 1) {
                tempInstructionsId = Tools.getIdentifier(context, "array", buffer, "instructions_multiplayer");
                if (tempInstructionsId != 0) {
                    id = tempInstructionsId;
                }
                tempInstructionsId = Tools.getIdentifier(context, "array", buffer, "instructions_images_two_players");
                if (tempInstructionsId != 0) {
                    imagesId = tempInstructionsId;
                }
            }

            // If we're in papy mode and difficulty is hard and at least 2 players, modify the instructions
            Boolean papyMode = Objects.requireNonNull(Tools.booleanResourceArray(context, R.string.block_puzzle_timed_papy_mode))[0];
            // Papy mode comes from the first entry of a boolean resource array; at levels above 2
            // with several players, the hard multiplayer text overrides the multiplayer text
            // chosen above.
            if (papyMode && Game.currentGame.level > 2 && Game.nbPlayer >1) {
                tempInstructionsId = Tools.getIdentifier(context,"array", buffer, "instructions_multiplayer_hard");
                if (tempInstructionsId != 0) {
                    id = tempInstructionsId;
                }
            }
        } else if (game == Game.COLORFORM) {
            // The challenge flag is read at index level - 1, so level 1 reads entry 0, and a level
            // outside the array's range throws.
            boolean challengeMode = Tools.booleanResourceArray(context,R.string.simili_challenge_mode)[Game.currentGame.level -1];
            if (challengeMode) {
                int tempInstructionsId;
                // In these lookups the base name and the suffix are swapped compared with the
                // calls above: "colorform_instructions" is the base and "difficult" is the suffix.
                tempInstructionsId = Tools.getIdentifier(context,"array", "colorform_instructions", "difficult");
                if (tempInstructionsId != 0) {
                    id = tempInstructionsId;
                }
                tempInstructionsId = Tools.getIdentifier(context,"array", "colorform_instructions_images", "difficult");
                if (tempInstructionsId != 0) {
                    imagesId = tempInstructionsId;
                }
            }
        } else if (game == Game.SNAKE) {
            // Only level 1 swaps in the easy arrays, and each array is swapped only if it exists.
            if (Game.currentGame.level == 1) {
                int tempInstructionsId;
                tempInstructionsId = Tools.getIdentifier(context,"array", "snake_instructions", "easy");
                if (tempInstructionsId != 0) {
                    id = tempInstructionsId;
                }
                tempInstructionsId = Tools.getIdentifier(context,"array", "snake_instructions_images", "easy");
                if (tempInstructionsId != 0) {
                    imagesId = tempInstructionsId;
                }
            }
        } else if (game == Game.MUSIC) {
            // MUSIC resources are named after the current mode, so each music mode has its own
            // instructions.
            id = Tools.getIdentifier(context,"array", Game.currentGame.mode, "instructions");
            imagesId = Tools.getIdentifier(context,"array", Game.currentGame.mode, "instructions_images");
        } else if (game == Game.WORDLE) {
            // Only the WORDLE image array changes here; the text array keeps its default and is
            // rewritten further down. For example, subMode "line", mode "quick" and level 1 give
            // the name "line_quick_easy".
            String arrayNameToLaunch = Game.currentGame.subMode + "_" + Game.currentGame.mode;
            if ((Game.currentGame.level == 1) && Game.currentGame.subMode.equals("line")) {
                arrayNameToLaunch += "_easy";
            }
            imagesId = Tools.getIdentifier(context, "array", "wordle_instructions_images", arrayNameToLaunch);
        }

        // limit or adapt the text instructions for some games
        String[] textInstructions = context.getResources().getStringArray(id);
        // The TypedArray has to be recycled; this happens at the end of the method, or earlier
        // when the GEO_LOCAL branch replaces it.
        TypedArray imagesInstructions = context.getResources().obtainTypedArray(imagesId);
        // Counted from the first text array read, before any branch below rewrites or replaces it.
        int nbInstructions = textInstructions.length;
        // BALL, SIMILI outside challenge mode and LOST_POEM at difficulty 3 show only their first
        // two instructions.
        if ((game == Game.BALL) || ((game == Game.SIMILI)
                && (!Tools.booleanResourceArray(context,R.string.simili_challenge_mode)[Game.currentGame.level -1]))
                || ((game == Game.LOST_POEM) && (difficulty == 3))) {
            duration = 2;
        } else if ((game == Game.RELIBULLE) && (textInstructions.length == 3)) {
            if (difficulty == 3) {
                textInstructions[0] = textInstructions[2];
            }
            duration = 2;
        } else if (game == Game.COLORMIND) {
            int [] values = new int[]{R.string.help, R.string.help1, R.string.help2};
            // The help strings are indexed by difficulty - 1, so difficulty must be 1, 2 or 3.
            textInstructions[0] = context.getResources().getString(values[difficulty - 1]);
            duration = nbInstructions;
        } else if (game == Game.WHACKAMOLE) {
            // The number of instructions shown comes from an int resource array at index
            // difficulty - 1; requireNonNull throws if that array is missing.
            duration = Objects.requireNonNull(Tools.intResourceArray(context, R.string.whackamole_mole_type_target))[difficulty - 1];
        } else if (game == Game.SNAKE) {
            duration = 3;
        } else if (game == Game.GEO_LOCAL) {
            // The old array is recycled before the variable is reassigned. The count shown stays
            // nbInstructions from the first read and is then capped by the new text length.
            imagesInstructions.recycle();
            if (game.allPurposeParameter == 1) {
                textInstructions = context.getResources().getStringArray(R.array.geo_nameit_instructions);
                imagesInstructions = context.getResources().obtainTypedArray(R.array.geo_nameit_instructions_images);
            } else {
                textInstructions = context.getResources().getStringArray(R.array.geo_placeit_instructions);
                imagesInstructions = context.getResources().obtainTypedArray(R.array.geo_placeit_instructions_images);
            }
            duration = nbInstructions;
        } else if (game == Game.SLIDE_MAZE) {
            duration = Objects.requireNonNull(Tools.intResourceArray(context, R.string.slide_maze_nb_instructions))[difficulty - 1];
        } else if (game == Game.WORDLE) {
            // Texts 0 and 2 hold "|"-separated variants, so the array needs at least three
            // entries. For "A|B|C" in line submode, level 1 picks "A", levels 2 and 3 pick "B",
            // and any other submode picks "C".
            String [] instr0 = textInstructions[0].split("\\|");
            String [] instr2 = textInstructions[2].split("\\|");
            if (Objects.equals(Game.currentGame.subMode, "line")) {
                switch (Game.currentGame.level) {
                    case 1:
                        textInstructions[0] = instr0[0];
                        break;
                    case 2:
                    case 3:
                        textInstructions[0] = instr0[1];
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + Game.currentGame.level);
                }
            } else {
                textInstructions[0] = instr0[2];
            }
            Log.i(TAG, "mode : " + Objects.requireNonNull(Game.currentGame.mode));
            // Text 2 is chosen by mode: "quick" takes variant 0 and "careful" takes variant 1; any
            // other mode throws.
            switch (Game.currentGame.mode) {
                case "quick":
                    textInstructions[2] = instr2[0];
                    break;
                case "careful":
                    textInstructions[2] = instr2[1];
                    break;
                default:
                    throw new UnsupportedOperationException("Wrong game mode for WORDLE");
            }

            Log.i(TAG, textInstructions[0]);
            Log.i(TAG, textInstructions[2]);
            duration = nbInstructions;
        } else {
            duration = nbInstructions;
        }

        // The length is capped by the number of texts, so a larger count never reads past the text
        // array. For example, a count of 3 with 2 texts gives 2 entries.
        Instruction[] returnArray = new Instruction[Math.min(duration, textInstructions.length)];
        for (int i = (returnArray.length - 1); i >= 0; i--) {
            int image = 0;
            // When the image array is shorter than the text array, the extra entries get image 0.
            if (i < imagesInstructions.length()) {
                image = imagesInstructions.getResourceId(i, 0);
            }
            Instruction instruction = new Instruction(textInstructions[i], image);
            returnArray[i] = instruction;
        }
        // Releases the TypedArray that was last assigned, which may be the replacement made in the
        // GEO_LOCAL branch.
        imagesInstructions.recycle();
        return returnArray;
    }
}
