package com.teltano.games.legacy.games.cars;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Breadth-first search on parking boards (strings of parkingSize² characters, row-major: 'o' empty,
 * 'x' wall, a letter a vehicle). A move slides one vehicle by one or more squares along its axis;
 * the board is solved when the target vehicle 'A' touches the right edge (the exit).
 */
public class CarsSolver {

    private final int size;

    public CarsSolver(int size) {
        this.size = size;
    }

    public boolean isSolved(String board, int targetRow) {
        return board.charAt(targetRow * size + size - 1) == Vehicle.TARGET_ID;
    }

    /** The board after the first move of a shortest solution, or null when there is none. */
    public String nextBoard(String start) {
        int targetRow = start.indexOf(Vehicle.TARGET_ID) / size;
        if (isSolved(start, targetRow)) return null;
        HashMap<String, String> previous = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        previous.put(start, null);
        queue.add(start);
        while (!queue.isEmpty()) {
            String board = queue.poll();
            for (String next : moves(board)) {
                if (previous.containsKey(next)) continue;
                previous.put(next, board);
                if (isSolved(next, targetRow)) {
                    // back to the first move
                    String step = next;
                    while (!start.equals(previous.get(step))) step = previous.get(step);
                    return step;
                }
                queue.add(next);
            }
        }
        return null;
    }

    /** Every board reachable in one move. */
    public ArrayList<String> moves(String board) {
        ArrayList<String> result = new ArrayList<>();
        boolean[] done = new boolean[128];
        for (int i = 0; i < board.length(); i++) {
            char c = board.charAt(i);
            if (c == 'o' || c == 'x' || done[c]) continue;
            done[c] = true;
            int row = i / size, col = i % size;
            boolean horizontal = col + 1 < size && board.charAt(i + 1) == c;
            int length = 0;
            while (horizontal ? (col + length < size && board.charAt(row * size + col + length) == c)
                    : (row + length < size && board.charAt((row + length) * size + col) == c)) {
                length++;
            }
            for (int direction = -1; direction <= 1; direction += 2) {
                for (int k = 1; ; k++) {
                    int r = horizontal ? row : (direction < 0 ? row - k : row + length - 1 + k);
                    int cc = horizontal ? (direction < 0 ? col - k : col + length - 1 + k) : col;
                    if (r < 0 || cc < 0 || r >= size || cc >= size || board.charAt(r * size + cc) != 'o') break;
                    char[] next = board.toCharArray();
                    for (int j = 0; j < length; j++) {
                        if (horizontal) next[row * size + col + j] = 'o';
                        else next[(row + j) * size + col] = 'o';
                    }
                    for (int j = 0; j < length; j++) {
                        if (horizontal) next[row * size + col + direction * k + j] = c;
                        else next[(row + direction * k + j) * size + col] = c;
                    }
                    result.add(new String(next));
                }
            }
        }
        return result;
    }
}
