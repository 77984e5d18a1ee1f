/*
 * Builds the pieces for the balloon-popping game. Each Element pairs an ImageView with the file
 * name of its picture and a popped flag. createElementsNbColors makes the full set: it adds each
 * view, hidden, to the given layout and returns the list in shuffled order with a guaranteed
 * minimum of the target picture. setParams separately builds layout parameters that size a view
 * and place it at a random offset along one edge of the parent, which edge depending on the entry
 * point.
 */
package com.teltano.games.legacy.games.popballoon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Element {
    private ImageView image;
    private String fileName;
    private boolean popped = false;

    /**
     * The drawable becomes the view's background, so it stretches to whatever size the layout
     * parameters give.
     */
    private Element(Drawable image, String fileName, Context context){
        this.image = new ImageView(context);
        this.image.setBackground(image);
        this.fileName = fileName;
    }

    public static ArrayList<Element> createElementsNbColors(int game_id, int nbElements, String[] fileNames, Drawable[] images, RelativeLayout relativeLayout, Context context, int elementNumToPop){
        ArrayList<Element> elements = new ArrayList<>();
        int nbMinDragonflies;

        // Game 1 makes every element the target. Other games look up the minimum target count by
        // level, so level 1 reads index 0.
        if(game_id==1){
            nbMinDragonflies = nbElements;
        } else {
            nbMinDragonflies = context.getResources().getIntArray(R.array.popballoon_min_number_elements_to_pop)[Game.currentGame.level-1];
        }

        // Adds min dragonflies
        for(int i=0; i<nbMinDragonflies; i++){
            createElement(elementNumToPop, fileNames, images, relativeLayout, context, elements);
        }

        // Fills the rest of array with other dragonflies
        for(int i=nbMinDragonflies; i<nbElements; i++){
            int elementNum = getRandomElementNum(game_id, elementNumToPop);
            createElement(elementNum, fileNames, images, relativeLayout, context, elements);
        }
        // Shuffling mixes the guaranteed targets, which were added first, among the rest.
        Collections.shuffle(elements);

        return elements;
    }

    /**
     * fileNames and images are read at the same index, so the two arrays must be parallel. Each
     * view is attached to the layout already invisible.
     */
    private static void createElement(int elementNumToPop, String[] fileNames, Drawable[] images, RelativeLayout relativeLayout, Context context, ArrayList<Element> elements) {
        Element element = new Element(images[elementNumToPop], fileNames[elementNumToPop], context);
        elements.add(element);
        relativeLayout.addView(element.getImage());
        element.getImage().setVisibility(View.INVISIBLE);
    }

    private static RelativeLayout.LayoutParams getElementParams(Context context, boolean isHorizontal){
        RelativeLayout.LayoutParams imageParams;
        if(isHorizontal){
            try{
                int dragonflyHeight = (int) context.getResources().getDimension(R.dimen.dp100);
                int dragonflyWidth = (int) context.getResources().getDimension(R.dimen.dp200);
                // LayoutParams takes width first, so the horizontal size is dp200 wide by dp100
                // tall.
                imageParams = new RelativeLayout.LayoutParams(dragonflyWidth, dragonflyHeight);
            } catch (Exception e){
                imageParams = new RelativeLayout.LayoutParams(200, 160);
            }
        } else {
            try {
                // Vertical pieces are dp160 wide by dp200 tall. If either lookup throws, both
                // orientations fall back to 200 by 160 raw pixels.
                int dragonflyHeight = (int) context.getResources().getDimension(R.dimen.dp200);
                int dragonflyWidth = (int) context.getResources().getDimension(R.dimen.dp160);
                imageParams = new RelativeLayout.LayoutParams(dragonflyWidth, dragonflyHeight);
            } catch (Exception e){
                imageParams = new RelativeLayout.LayoutParams(200, 160);
            }
        }
        return imageParams;
    }

    /**
     * Entry points 2 and 3 get a random left margin, with 2 pinned to the bottom edge and 3 left
     * at the top. Any other value gets a random top margin, with 0 pinned to the right edge and
     * others at the left. The passed params are changed in place and returned.
     */
    private static RelativeLayout.LayoutParams setParamsMarginAndRules(Context context, int entrypoint, RelativeLayout.LayoutParams imageParams){
        Random r = new Random(); //Used for dragonfly layout
        
        try {
            if(entrypoint==2 || entrypoint==3) {
                imageParams.setMargins(r.nextInt((int)context.getResources().getDimension(R.dimen.dp850)) + (int)context.getResources().getDimension(R.dimen.dp100), 0, 0, 0);
                if (entrypoint == 2) {
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            } else {
                imageParams.setMargins(0, r.nextInt((int)context.getResources().getDimension(R.dimen.dp550)) + (int)context.getResources().getDimension(R.dimen.dp50), 0, 0);
                if (entrypoint == 0) {
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
        } catch (Exception e){
            if(entrypoint==2 || entrypoint==3) {
                // Fallback offsets are raw pixels. nextInt(550)+100 gives a left margin from 100
                // to 649, and the vertical case gives a top margin from 50 to 309.
                imageParams.setMargins(r.nextInt(550) + 100, 0, 0, 0);
                if (entrypoint == 2) {
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            } else {
                imageParams.setMargins(0, r.nextInt(260) + 50, 0, 0);
                if (entrypoint == 0) {
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
        }
        return imageParams;
    }

    public static RelativeLayout.LayoutParams setParams(Context context, boolean isHorizontal, int entrypoint) {
        // Each call makes a new params object, so every view can be placed independently.
        RelativeLayout.LayoutParams imageParams = getElementParams(context, isHorizontal);

        return setParamsMarginAndRules(context, entrypoint, imageParams);
    }

    /**
     * Determines randomly the number of the dragonfly to display
     *
     * @param maxElements The max number of dragonflies
     * @param elementNumToPop The number of the dragonfly to pop
     * @return The randomly chosen dragonfly number
     */
    private static int getRandomElementNum(int maxElements, int elementNumToPop) {
        // Returns the target when nb is 0, a 1 in maxElements chance. Otherwise it returns nb1,
        // from 0 to maxElements-2, which can still equal the target. With maxElements 4, about a
        // quarter of picks are forced targets.
        Random r = new Random();
        int nb = r.nextInt(maxElements); //prevents too many dragonflies with the pop number on it
        int nb1 = r.nextInt(maxElements - 1);
        if (nb == 0) {
            return elementNumToPop;
        }
        return nb1;
    }

    public ImageView getImage() {
        return image;
    }

    public boolean isEqual(String filename){
        // Compares by string content, and a null argument throws NullPointerException.
        return filename.equals(fileName);
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The flag only records state and does not change the view.
     */
    public void setPopped(boolean popped){
        this.popped = popped;
    }

    public boolean isPopped() {
        return popped;
    }
}
