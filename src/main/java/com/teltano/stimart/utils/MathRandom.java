package com.teltano.stimart.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Random choices of the games; every range is inclusive (min and max can come out). */
public final class MathRandom {

    private static final Random RANDOM = new Random();

    private MathRandom() {
    }

    /** A number from min to max, both included (max below min gives min). */
    public static int chooseRandom(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** n numbers from min to max; the same number can come out several times. */
    public static int[] chooseRandomN(int min, int max, int n) {
        int[] values = new int[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = chooseRandom(min, max);
        }
        return values;
    }

    /**
     * n different numbers from min to max, in random order. When n is larger than the range, every
     * number comes out once and the rest repeat them.
     */
    public static int[] chooseUniqueRandomArray(int min, int max, int n) {
        int[] values = new int[Math.max(n, 0)];
        List<Integer> pool = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            if (pool.isEmpty()) {
                pool = range(min, max);
                Collections.shuffle(pool, RANDOM);
            }
            values[i] = pool.remove(pool.size() - 1);
        }
        return values;
    }

    /** n different numbers from min to max in random order (all of them when n is the range size). */
    public static int[] randomArray(int min, int max, int n) {
        List<Integer> pool = range(min, max);
        Collections.shuffle(pool, RANDOM);
        int count = Math.min(Math.max(n, 0), pool.size());
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = pool.get(i);
        }
        return values;
    }

    /**
     * n different numbers from min to max, leaving out drop, in random order; null when the range
     * (without drop) has fewer than n numbers.
     */
    public static int[] randomArrayWithDrop(int min, int max, int n, int drop) {
        List<Integer> pool = range(min, max);
        pool.remove(Integer.valueOf(drop));
        if (n < 0 || pool.size() < n) {
            return null;
        }
        Collections.shuffle(pool, RANDOM);
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = pool.get(i);
        }
        return values;
    }

    /** Shuffles the array in place and returns it. */
    public static Object[] shuffleArray(Object[] array) {
        for (int i = array.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            Object swap = array[i];
            array[i] = array[j];
            array[j] = swap;
        }
        return array;
    }

    private static List<Integer> range(int min, int max) {
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            values.add(i);
        }
        return values;
    }
}
