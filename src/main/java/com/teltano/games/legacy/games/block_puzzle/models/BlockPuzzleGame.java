package com.teltano.games.legacy.games.block_puzzle.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a block puzzle game: the square board, the pieces on offer and the players (one,
 * or two taking turns on the same board).
 */
public class BlockPuzzleGame {
    private final int[][] board;
    private final List<Piece> pieces = new ArrayList<>();
    private final List<BlockPuzzlePlayer> players = new ArrayList<>();
    private int currentPlayerIndex = 0;

    public BlockPuzzleGame(int boardSize, int nbPlayers) {
        board = new int[boardSize][boardSize];
        for (int i = 0; i < Math.max(1, nbPlayers); i++) {
            players.add(new BlockPuzzlePlayer(i));
        }
    }

    public int[][] getBoard() {
        return board;
    }

    public int getBoardSize() {
        return board.length;
    }

    /** The pieces on offer; a placed piece leaves a null in its slot until the next deal. */
    public List<Piece> getPieces() {
        return pieces;
    }

    public void setPieces(List<Piece> newPieces) {
        pieces.clear();
        pieces.addAll(newPieces);
    }

    public boolean areAllPiecesPlaced() {
        for (Piece piece : pieces) {
            if (piece != null) return false;
        }
        return true;
    }

    public List<BlockPuzzlePlayer> getPlayers() {
        return players;
    }

    public BlockPuzzlePlayer getCurrentPlayer() {
        return players.get(currentPlayerIndex);
    }

    public void nextPlayer() {
        currentPlayerIndex = (currentPlayerIndex + 1) % players.size();
    }

    /**
     * Whether the piece fits with its top-left cell on (row, col).
     */
    public boolean canPlace(Piece piece, int row, int col) {
        int[][] matrix = piece.getMatrix();
        for (int r = 0; r < matrix.length; r++) {
            for (int c = 0; c < matrix[r].length; c++) {
                if (matrix[r][c] == 0) continue;
                int br = row + r;
                int bc = col + c;
                if (br < 0 || bc < 0 || br >= board.length || bc >= board.length) return false;
                if (board[br][bc] != 0) return false;
            }
        }
        return true;
    }

    public boolean canPlaceAnywhere(Piece piece) {
        for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board.length; col++) {
                if (canPlace(piece, row, col)) return true;
            }
        }
        return false;
    }

    /**
     * Refreshes the placeable flag of the pieces on offer.
     *
     * @return true when at least one of them can be placed
     */
    public boolean updatePlaceablePieces() {
        boolean any = false;
        for (Piece piece : pieces) {
            if (piece == null) continue;
            piece.setPlaceable(canPlaceAnywhere(piece));
            any |= piece.isPlaceable();
        }
        return any;
    }

    /**
     * Puts the piece on the board (canPlace must be true).
     */
    public void place(Piece piece, int row, int col) {
        int[][] matrix = piece.getMatrix();
        for (int r = 0; r < matrix.length; r++) {
            for (int c = 0; c < matrix[r].length; c++) {
                if (matrix[r][c] != 0) board[row + r][col + c] = matrix[r][c];
            }
        }
    }

    public List<Integer> getFullRows() {
        List<Integer> rows = new ArrayList<>();
        for (int r = 0; r < board.length; r++) {
            boolean full = true;
            for (int c = 0; c < board.length && full; c++) full = board[r][c] != 0;
            if (full) rows.add(r);
        }
        return rows;
    }

    public List<Integer> getFullColumns() {
        List<Integer> cols = new ArrayList<>();
        for (int c = 0; c < board.length; c++) {
            boolean full = true;
            for (int r = 0; r < board.length && full; r++) full = board[r][c] != 0;
            if (full) cols.add(c);
        }
        return cols;
    }

    public void clearLines(List<Integer> rows, List<Integer> cols) {
        for (int r : rows) {
            for (int c = 0; c < board.length; c++) board[r][c] = 0;
        }
        for (int c : cols) {
            for (int r = 0; r < board.length; r++) board[r][c] = 0;
        }
    }

    /** A copy of the board, for the views. */
    public int[][] copyBoard() {
        int[][] copy = new int[board.length][];
        for (int r = 0; r < board.length; r++) copy[r] = board[r].clone();
        return copy;
    }

    public int getTotalScore() {
        int total = 0;
        for (BlockPuzzlePlayer player : players) total += player.getScorePoint();
        return total;
    }

    /**
     * The players with the best score (both of them on a tie).
     */
    public List<BlockPuzzlePlayer> getWinnerPlayers() {
        int best = Integer.MIN_VALUE;
        for (BlockPuzzlePlayer player : players) best = Math.max(best, player.getScorePoint());
        List<BlockPuzzlePlayer> winners = new ArrayList<>();
        for (BlockPuzzlePlayer player : players) {
            if (player.getScorePoint() == best) winners.add(player);
        }
        return winners;
    }
}
