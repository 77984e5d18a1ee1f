/*
 * Builds the list of drawable ids for the left column of the cascade game: the input icons are
 * randomly mixed, with each cell mixed alone or in groups when isEhpad is above zero, and
 * CascadeActivity.white is appended. Three parallel arrays share one index. mThumbIds is what
 * getView displays and what the toggles change, mThumbIdsCopy is the mixed state frozen at
 * construction, and mThumbIdsRed is the unmixed input plus white. getView loads images through the
 * activity's imageLoader, so the context must be a CascadeActivity.
 */
package com.teltano.games.legacy.games.cascade.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.teltano.games.R;
import com.teltano.games.legacy.games.cascade.activities.CascadeActivity;

import java.util.ArrayList;
import java.util.Random;

public class ListAdapterLeft extends BaseAdapter {
    private static final String TAG = "ListAdapterLeft";

    private int[] mThumbIds;

    private int mThumbIdsCopy[];

    private int mThumbIdsRed[];

    public Context mContext;

    public MyImageView imageView;

    public int[] getList(){
        return mThumbIds;
    }
    /**
     * isEhpad doubles as the group size for mixArrayEhpad, so any positive value switches to
     * group-wise mixing.
     */
    public ListAdapterLeft(Context context, int[] image_list, int percentage, int nbDifferents, int isEhpad) {
        mContext = context;
        if (isEhpad>0){
            mThumbIds = CascadeActivity.concatenate(mixArrayEhpad(image_list, percentage,isEhpad),CascadeActivity.white);
        }
        else{
            mThumbIds = CascadeActivity.concatenate(mixArray(image_list, percentage),CascadeActivity.white);
        }

        // The copy is taken before any toggle so that setWhiteSquare and setRedCross can always
        // restore the mixed icon.
        mThumbIdsCopy = new int[mThumbIds.length];
        copyArray(mThumbIds, mThumbIdsCopy);
        // Where mixing left a cell unchanged, this array holds the same id as mThumbIds, so
        // checkIfRedCross is already true for that cell and setRedCross writes back the same id.
        mThumbIdsRed = CascadeActivity.concatenate(image_list, CascadeActivity.white);
    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each cell rolls Math.random()*100 in [0,100) on its own: with percentage 30, a roll of 45.2
     * keeps the icon and 12.7 replaces it. At 100 or more every cell is replaced, and a
     * replacement can draw the same icon again.
     */
    public static int[] mixArray(int[] list, double percentage) {
        Random rand = new Random();
        int newlist[];

        newlist = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            // keep the icon unless the random roll falls within the percentage
            if ((Math.random() * 100) > percentage) {
                newlist[i] = list[i];
            } else {
                newlist[i] = list[rand.nextInt(list.length)];

            }
        }

        return newlist;
    }


    public int getPreviousIcon(int position){
        return mThumbIds[position];
    }

    public int getPreviousIconCopy(int position){
        return mThumbIdsCopy[position];
    }
    public int getPreviousIconRed(int position){
        return mThumbIdsRed[position];
    }

    /**
     * Toggles a cell between the white square and its mixed icon, taken from the copy.
     */
    public void setWhiteSquare(int selectedIndex){

        if(mThumbIds[selectedIndex] == R.drawable.cascade_white_square){
            mThumbIds[selectedIndex] = mThumbIdsCopy[selectedIndex];
        }
        else {
            mThumbIds[selectedIndex] = R.drawable.cascade_white_square;
        }
    }

    /**
     * Toggles a cell between its unmixed icon and its mixed icon.
     */
    public void setRedCross(int selectedIndex){

        if(mThumbIds[selectedIndex] == mThumbIdsRed[selectedIndex]){
            mThumbIds[selectedIndex] = mThumbIdsCopy[selectedIndex];
        }
        else {
            mThumbIds[selectedIndex] = mThumbIdsRed[selectedIndex];
        }
    }

    public boolean checkIfWhiteSquare(int selectedIndex){
        if(mThumbIds[selectedIndex] == R.drawable.cascade_white_square){
            return true;
        }
        else{
            return false;
        }
    }

    public boolean checkIfRedCross(int selectedIndex){
        if(mThumbIds[selectedIndex] == mThumbIdsRed[selectedIndex]){
            return true;
        }
        else{
            return false;
        }
    }

    // create a new ImageView or reuse the one passed in
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG,"getView()");
        if (convertView == null) {
            int SCREEN_WIDTH = Constants.toWidthRate(8);
            int SCREEN_HEIGHT = Constants.toHeightRate(15);
            // The field keeps only the view most recently returned, not one per position.
            imageView = new MyImageView(mContext, new Paint(Paint.ANTI_ALIAS_FLAG));

            imageView.setLayoutParams(new AbsListView.LayoutParams(SCREEN_WIDTH, SCREEN_HEIGHT));
            int paddingL = 0;
            int paddingT = 0;
            int paddingR = 0;
            int paddingB = 0;
            imageView.setPadding(paddingL, paddingT, paddingR, paddingB);
        } else {

            imageView = (MyImageView) convertView;
            // A recycled view may still have its cross flag set from an earlier position, so it is
            // cleared before reuse.
            imageView.red = false;

        }

        ((CascadeActivity) mContext).imageLoader.loadImageSource(mThumbIds[position], imageView);

        return imageView;
    }

    public static void copyArray(int[] source, int[] dest) {
        for (int i = 0; i < source.length; i++) {
            dest[i] = source[i];
        }
    }

    /**
     * Cells are handled in full groups of `group` cells, and each group is forced to differ from
     * the input in at least one cell. With 7 icons and group 3, loop is 2, so cells 0–2 and 3–5
     * are grouped and cell 6 is mixed alone with no such guarantee. The group must be above zero.
     */
    public static int[] mixArrayEhpad(int[] list, double percentage, int group) {
        Random rand = new Random();
        int newlist[];
        int index = 0;
        newlist = new int[list.length];
        ArrayList<Integer> normal = new ArrayList<>();
        ArrayList<Integer> changed = new ArrayList<>();
        int loop = list.length/group;

        for (int i = 0; i < loop; i++) {
            normal.clear();
            changed.clear();
            for (int j =0; j < group; j++) {
                // Rounding gives an integer roll from 0 to 100, so a percentage of 100 replaces
                // every cell in a group.
                int rate = Math.round((float) Math.random() * 100);
                index = group*i + j;

                normal.add(list[index]);

                // keep the icon unless the random roll falls within the percentage
                if (rate > percentage) {
                    newlist[index] = list[index];

                } else {

                    newlist[index] = list[rand.nextInt(list.length)];
                }
                changed.add(newlist[index]);
            }

            //as long as the new icons of the group all equal the normal icons,
            //randomly pick a new icon and randomly pick the index to put the new icon
            while(normal.equals(changed)){

                int a = rand.nextInt(group);
                int b = list[rand.nextInt(list.length)];
                newlist[group*i+a] = b;
                changed.set(a,b);

            }


        }
        // the cells after the last full group are mixed one by one
        for (int i = loop * group; i < list.length; i++) {
            newlist[i] = (Math.round((float) Math.random() * 100) > percentage) ? list[i] : list[rand.nextInt(list.length)];
        }
        return newlist;
    }
}
