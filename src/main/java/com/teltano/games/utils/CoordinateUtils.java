/*
 * Supplies pixel positions for onboarding items, scaled from fixed reference layouts to the
 * current screen. Each protected method builds a fresh map from index to Coord for one screen
 * area. The caller picks landscape or portrait; the method divides the real display width and
 * height by the matching reference size and multiplies every reference point by those factors. No
 * state is shared between calls, so each map is rebuilt every time.
 */
package com.teltano.games.utils;

import android.content.Context;

import com.teltano.games.presentation.onboarding.models.Coord;

import java.util.HashMap;
import java.util.Map;

public abstract class CoordinateUtils {
    // Coordinates are given for a reference resolution and scaled to the current screen size.
    protected Map<Integer, Coord> sideCoords(ScreenOrientation screenOrientation,  Context context) {
        // Keys 0 to 3; the reference is 1440x810 in landscape and 810x1440 in portrait.
        Map<Integer, Coord> coordMap = new HashMap<>();

        float width = context.getResources().getDisplayMetrics().widthPixels;
        float height = context.getResources().getDisplayMetrics().heightPixels;

        double xCoef;
        double yCoef;
        // The branch follows the argument, not the real display, while the factors always come
        // from the current pixel size.
        if (screenOrientation == ScreenOrientation.LANDSCAPE) {
            xCoef = (double) width / 1440;
            yCoef = (double) height / 810;

            coordMap.put(0, new Coord((int) (116 * xCoef), (int) (116 * yCoef)));

            // Example: on a 2880x1620 landscape screen both factors are 2, so point 1 (687, 49)
            // becomes (1374, 98).
            coordMap.put(1, new Coord((int) (687 * xCoef), (int) (49 * yCoef)));

            coordMap.put(2, new Coord((int) (301 * xCoef), (int) (50 * yCoef)));

            coordMap.put(3, new Coord((int) (858 * xCoef), (int) (146 * yCoef)));
        } else {
            xCoef = (double) width / 810;
            yCoef = (double) height / 1440;

            coordMap.put(0, new Coord((int) (27 * xCoef), (int) (16 * yCoef)));

            coordMap.put(1, new Coord((int) (76 * xCoef), (int) (422 * yCoef)));

            coordMap.put(2, new Coord((int) (444 * xCoef), (int) (429 * yCoef)));

            coordMap.put(3, new Coord((int) (444 * xCoef), (int) (4 * yCoef)));
        }

        return coordMap;
    }

    /**
     * Five points, keys 0 to 4, against a 1920x1080 landscape or 1080x1920 portrait reference.
     */
    protected Map<Integer, Coord> gamesCoords(ScreenOrientation screenOrientation, Context context) {
        Map<Integer, Coord> coordMap = new HashMap<>();

        float width = context.getResources().getDisplayMetrics().widthPixels;
        float height = context.getResources().getDisplayMetrics().heightPixels;

        // Prints the real pixel size to standard output on every call.
        System.out.println("gamesCoords : " + width + " - " + height);

        double xCoef;
        double yCoef;
        if (screenOrientation == ScreenOrientation.LANDSCAPE) {
            xCoef = (double) width / 1920;
            yCoef = (double) height / 1080;
            coordMap.put(0, new Coord((int) (197 * xCoef), (int) (0 * yCoef)));

            // The int cast truncates: on a 1280x720 screen both factors are 2/3, so point 1 (486,
            // 170) becomes (324, 113), since 113.33 is cut down.
            coordMap.put(1, new Coord((int) (486 * xCoef), (int) (170 * yCoef)));

            coordMap.put(2, new Coord((int) (792 * xCoef), (int) (5 * yCoef)));

            coordMap.put(3, new Coord((int) (1068 * xCoef), (int) (173 * yCoef)));

            coordMap.put(4, new Coord((int) (1341 * xCoef), (int) (6 * yCoef)));
        } else {
            xCoef = (double) width / 1080;
            yCoef = (double) height / 1920;
            coordMap.put(0, new Coord((int) (134 * xCoef), (int) (41 * yCoef)));

            coordMap.put(1, new Coord((int) (152 * xCoef), (int) (533 * yCoef)));

            coordMap.put(2, new Coord((int) (373 * xCoef), (int) (267 * yCoef)));

            coordMap.put(3, new Coord((int) (567 * xCoef), (int) (513 * yCoef)));

            coordMap.put(4, new Coord((int) (545 * xCoef), (int) (26 * yCoef)));
        }

        return coordMap;
    }

    /**
     * Five training points, keys 0 to 4, on the same 1920x1080 and 1080x1920 references as
     * gamesCoords.
     */
    protected Map<Integer, Coord> trainingCoords(ScreenOrientation screenOrientation, Context context) {
        Map<Integer, Coord> coordMap = new HashMap<>();

        float width = context.getResources().getDisplayMetrics().widthPixels;
        float height = context.getResources().getDisplayMetrics().heightPixels;
        System.out.println("trainingCoords : " + width + " - " + height);

        double xCoef;
        double yCoef;
        if (screenOrientation == ScreenOrientation.LANDSCAPE) {
            xCoef = (double) width / 1920;
            yCoef = (double) height / 1080;
            coordMap.put(0, new Coord((int) (89 * xCoef), (int) (69 * yCoef)));

            coordMap.put(1, new Coord((int) (229 * xCoef), (int) (328 * yCoef)));

            coordMap.put(2, new Coord((int) (423 * xCoef), (int) (74 * yCoef)));

            coordMap.put(3, new Coord((int) (658 * xCoef), (int) (343 * yCoef)));

            coordMap.put(4, new Coord((int) (741 * xCoef), (int) (68 * yCoef)));
        } else {
            System.out.println("PORTRAIT");
            // Portrait example: on a 1080x1920 screen both factors are 1, so key 0 stays (80,
            // 578).
            xCoef = (double) width / 1080;
            yCoef = (double) height / 1920;
            coordMap.put(0, new Coord((int) (80 * xCoef), (int) (578 * yCoef)));

            coordMap.put(1, new Coord((int) (87 * xCoef), (int) (53 * yCoef)));

            coordMap.put(2, new Coord((int) (291 * xCoef), (int) (303 * yCoef)));

            coordMap.put(3, new Coord((int) (481 * xCoef), (int) (597 * yCoef)));

            coordMap.put(4, new Coord((int) (472 * xCoef), (int) (118 * yCoef)));
        }

        return coordMap;
    }

    /**
     * Four break-time points, keys 0 to 3, on the 1440x810 and 810x1440 references used by
     * sideCoords.
     */
    protected Map<Integer, Coord> breakTimeCoords(ScreenOrientation screenOrientation,  Context context) {
        Map<Integer, Coord> coordMap = new HashMap<>();

        float width = context.getResources().getDisplayMetrics().widthPixels;
        float height = context.getResources().getDisplayMetrics().heightPixels;

        double xCoef;
        double yCoef;
        if (screenOrientation == ScreenOrientation.LANDSCAPE) {
            xCoef = (double) width / 1440;
            yCoef = (double) height / 810;

            coordMap.put(0, new Coord((int) (68 * xCoef), (int) (101 * yCoef)));

            coordMap.put(1, new Coord((int) (246 * xCoef), (int) (15 * yCoef)));

            coordMap.put(2, new Coord((int) (697 * xCoef), (int) (7 * yCoef)));

            coordMap.put(3, new Coord((int) (797 * xCoef), (int) (98 * yCoef)));
        } else {
            // On a 1620x2880 portrait screen both factors are 2, so key 2 (357, 407) becomes (714,
            // 814).
            xCoef = (double) width / 810;
            yCoef = (double) height / 1440;

            coordMap.put(0, new Coord((int) (61 * xCoef), (int) (410 * yCoef)));

            coordMap.put(1, new Coord((int) (59 * xCoef), (int) (0 * yCoef)));

            coordMap.put(2, new Coord((int) (357 * xCoef), (int) (407 * yCoef)));

            coordMap.put(3, new Coord((int) (366 * xCoef), (int) (45 * yCoef)));
        }

        return coordMap;
    }
}
