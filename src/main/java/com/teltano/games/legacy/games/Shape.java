/*
 * A Shape pairs a type resource id with a colour value for shape-matching challenges. initShape
 * loads the type pool (a per-game array named after the game mnemonic, or the default shape_types)
 * and the colour pool into static arrays. It must run before any generator, because the generators
 * index into these arrays. Generators build answer sets from random indices. generateQuestion
 * derives the question from one of the answers, so at least one answer matches it in the chosen
 * mode, and isValidAnswer compares two shapes by that mode.
 */
package com.teltano.games.legacy.games;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.utils.MathRandom;

public class Shape implements Cloneable {
    public static final int MODE_COLOR = 0;
    public static final int MODE_FORM = 1;
    public static final int MODE_COLORFORM = 2;

    /**
     * Static pools shared by every Shape; each initShape call replaces them.
     */
    private static Context mContext;
    private static int[] shapeTypes;
    private static int[] shapeColors;

    private int type;
    private int color;

    public Shape(int type, int color) {
        this.type = type;
        this.color = color;
    }

    //Must be called before using Shape
    public static void initShape(Context context) {
        mContext = context;
        // The lookup name is the lowercased mnemonic plus "_types", e.g. "ABC" gives "abc_types";
        // an id of 0 means no such array exists.
        int arrayId = context.getResources().getIdentifier(
                Game.currentGame.mnemonic.toLowerCase() + "_types",
                "array",
                context.getPackageName());
        if (arrayId == 0) arrayId = R.array.shape_types;//default value : R.array.shape_types
        TypedArray arrayShapes = context.getResources().obtainTypedArray(arrayId);
        Log.d("Shape", "arrayId:" + arrayShapes);
        shapeTypes = new int[arrayShapes.length()];
        for (int i = 0; i < shapeTypes.length; i++) {
            // getResourceId returns the given default 0 for an entry that is not a resource
            // reference.
            shapeTypes[i] = arrayShapes.getResourceId(i, 0);
        }
        // The TypedArray is recycled only after all ids have been copied out.
        arrayShapes.recycle();
        shapeColors = context.getResources().getIntArray(R.array.shape_colors);
    }

    /**
     * Generate {@code shapeNumber} of random shapes.
     * There may have duplicates shapes
     * @param shapeNumber
     */
    public static Shape[] generateRandomShapes(int shapeNumber) {
        Shape[] shapes = new Shape[shapeNumber];
        // Types and colours come from two separate index draws and are paired by position i.
        int[] typesIds = MathRandom.chooseRandomN(0, shapeTypes.length - 1, shapeNumber);
        int[] colorsIds = MathRandom.chooseRandomN(0, shapeColors.length - 1, shapeNumber);
        for (int i = 0; i < shapeNumber; i++) {
            shapes[i] = new Shape(shapeTypes[typesIds[i]], shapeColors[colorsIds[i]]);
        }
        return shapes;
    }


    /**
     * Generate {@code shapeNumber} of random shapes.
     * There won't have duplicates shapes, unless there isn't enough combinations
     * of shapes and colors
     * @param shapeNumber
     */
    public static Shape[] generateUniqueRandomShapes(int shapeNumber) {
        Shape[] shapes = new Shape[shapeNumber];
        // As in generateRandomShapes, the i-th type index is paired with the i-th colour index,
        // each from its own draw.
        int[] typesIds = MathRandom.chooseUniqueRandomArray(0, shapeTypes.length - 1, shapeNumber);
        int[] colorsIds = MathRandom.chooseUniqueRandomArray(0, shapeColors.length - 1, shapeNumber);
        for (int i = 0; i < shapeNumber; i++) {
            shapes[i] = new Shape(shapeTypes[typesIds[i]], shapeColors[colorsIds[i]]);
        }
        return shapes;
    }
    /**
     * Generate a random question shape based on an array of answers compatible with the
     * different game modes.
     * The answers array isn't modified
     * @param answerShapes
     * @param mode
     */
    public static Shape generateQuestion(Shape[] answerShapes, int mode) {
        Shape questionShape = null;
        try {
            int rndShapeIndex = MathRandom.chooseRandom(0, answerShapes.length - 1);
            // The question is a clone, so changing its type or colour below leaves the chosen
            // answer unchanged.
            questionShape = answerShapes[rndShapeIndex].clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // MODE_COLOR redraws the type and keeps the colour, so the source answer still matches by
        // colour. MODE_FORM redraws the colour and keeps the type. MODE_COLORFORM keeps an exact
        // copy. A redrawn value may equal the old one.
        switch (mode) {
            case Shape.MODE_COLOR:
                questionShape.setType(Shape.shapeTypes[MathRandom.chooseRandom(0, Shape.shapeTypes.length - 1)]);
                break;
            case Shape.MODE_FORM:
                questionShape.setColor(Shape.shapeColors[MathRandom.chooseRandom(0, Shape.shapeColors.length - 1)]);
                break;
            default:
                break;
        }
        return questionShape;
    }

    /**
     * Called on the answer shape; an unknown mode is never a valid answer.
     */
    public boolean isValidAnswer(Shape questionShape, int gameMode) {
        Log.d("SHAPEBOX", "questionShape : " + questionShape.getColor() + " / " + questionShape.getType());
        Log.d("SHAPEBOX", "answerShape : " + this.getColor() + " / " + this.getType());

        switch(gameMode) {
            case Shape.MODE_COLOR:
                return (this.getColor() == questionShape.getColor());
            case Shape.MODE_FORM:
                return (this.getType() == questionShape.getType());
            case Shape.MODE_COLORFORM:
                return ((this.getColor() == questionShape.getColor()) && (this.getType() == questionShape.getType()));
            default:
                return false;
        }
    }
    public int getType() {
        return type;
    }
    public int getColor() {
        return color;
    }
    public void setColor(int color) {
        this.color = color;
    }
    public void setType(int type) {
        this.type = type;
    }

    public static Shape[] deepCopy(Shape[] shapesToCopy) throws CloneNotSupportedException {
        Shape[] shapesCopied = new Shape[shapesToCopy.length];
        for (int i = 0; i < shapesToCopy.length; i++) {
            // super.clone copies both int fields, so each copy can be changed without affecting
            // the original.
            shapesCopied[i]= (Shape) shapesToCopy[i].clone();
        }
        return shapesCopied;
    }

    @Override
    protected Shape clone() throws CloneNotSupportedException {
        return (Shape) super.clone();
    }
}
