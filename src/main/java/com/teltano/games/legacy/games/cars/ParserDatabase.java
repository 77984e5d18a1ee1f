/*
 * Reads parking puzzles from text, one per line, each with three whitespace-separated fields: a
 * move count, a board string and a state count. parseFileData keeps the board string as is.
 * parseFileData2 instead splits it on '|' into several boards, stores each one as a
 * parkingSize-square grid in the static mainSols list, and keeps only the first as the
 * description. getMainSolFromBoard searches those stored sequences, so parseFileData2 must run
 * first. BoardData reads a description row by row and turns it into vehicles, a grid or fixed
 * obstacle positions, treating 'o' and 'x' cells as holding no vehicle.
 */
package com.teltano.games.legacy.games.cars;

import java.util.ArrayList;
import java.util.Scanner;

public class ParserDatabase {

    private static String TAG = "Cars_ParserDatabase";

    public ArrayList<BoardData> parseFileData(Scanner sc) {
        ArrayList<BoardData> boardsElements = new ArrayList<>();
        // Each line is one token; trim also drops a trailing carriage return. A blank, short or
        // non-numeric line throws from split indexing or Integer.parseInt.
        sc.useDelimiter("\n");
        while (sc.hasNext()){
            String line = sc.next();
            String [] words = line.trim().split("\\s+");
            BoardData data = new BoardData(Integer.parseInt(words[0]),
                    words[1],
                    Integer.parseInt(words[2]));
            boardsElements.add(data);
        }
        return  boardsElements;
    }

    /**
     * Static and replaced on every parseFileData2 call; it stays null before the first call, so
     * getMainSolFromBoard throws then.
     */
    private static ArrayList<ArrayList<char[][]>> mainSols;
    public ArrayList<BoardData> parseFileData2(Scanner sc) {
        ArrayList<BoardData> boardsElements = new ArrayList<>();
        sc.useDelimiter("\n");
        mainSols = new ArrayList<>();
        while (sc.hasNext()){
            String line = sc.next();
            String [] words = line.trim().split("\\s+");
            String [] solutions = words[1].split("\\|");
            ArrayList<char[][]> bitboards = new ArrayList<>();
            for (String s : solutions) {
                char [][] bitB = new char[CarsActivity.parkingSize][CarsActivity.parkingSize];
                int lign = 0, col = 0;
                for (int i = 0; i < s.length(); i++) {
                    // Fills the grid row by row: with parkingSize 6, index 7 lands at row 1,
                    // column 1; a string longer than parkingSize squared overflows the grid.
                    if(i != 0 && i%CarsActivity.parkingSize == 0) {
                        lign += 1;
                        col = 0;
                    }
                    bitB[lign][col] = s.charAt(i);
                    col += 1;
                }
                bitboards.add(bitB);
            }
            mainSols.add(bitboards);
            BoardData data = new BoardData(Integer.parseInt(words[0]),
                    words[1].split("\\|")[0],
                    Integer.parseInt(words[2]));
            boardsElements.add(data);
        }
        return  boardsElements;
    }

    public static ArrayList<ArrayList<char[][]>> getMainSols() {
        return mainSols;
    }

    /**
     * Only the first grid of each stored sequence is compared; null means no sequence starts with
     * this board.
     */
    public static ArrayList<char[][]> getMainSolFromBoard(char [][] bitBoard) {
        for (ArrayList<char[][]> sols : getMainSols()) {
            if(compareBitBoard(bitBoard, sols.get(0))) {
                return sols;
            }
        }
        return null;
    }


    public static boolean compareBitBoard(char[][] bitBoard1, char[][] bitBoard2) {
        // Dimensions are checked through the first rows only, so both grids must have at least one
        // row.
        if(bitBoard1.length != bitBoard2.length || bitBoard1[0].length != bitBoard2[0].length) {
            return false;
        }

        for (int i = 0; i < bitBoard1.length; i++) {
            String bb1 = String.valueOf(bitBoard1[i]);
            String bb2 = String.valueOf(bitBoard2[i]);
            if(!bb1.equals(bb2)) {
                return false;
            }
        }
        return true;
    }

    public static class BoardData {
        /**
         * Third field of the line.
         */
        protected int nbOfMoves;
        protected int nbOfStates;
        /**
         * Flattened board in row-major order, one character per cell, as split by getBitboard.
         */
        protected String boardDescription;

        /**
         *
         * @param nbOfMoves : number of moves in the solution for this parking
         * @param boardDescription : a String describing the parking
         */
        BoardData(int nbOfMoves, String boardDescription, int nbOfStates) {
            this.nbOfMoves = nbOfMoves;
            this.boardDescription = boardDescription;
            this.nbOfStates = nbOfStates;
        }

        public void setBoardDescription(String boardDescription) {
            this.boardDescription = boardDescription;
        }

        public  int getNbOfMoves() {
            return nbOfMoves;
        }

        public int getNbOfStates() {
            return nbOfStates;
        }

        public String getBoardDescription() {
            return boardDescription;
        }

        /**
         * The scan is row-major, so the first cell met for a letter is the vehicle's top or left
         * end. Orientation comes from whether the right-hand neighbour carries the same letter.
         * Cells counted into the length are overwritten with 'o' in a local copy, so that vehicle
         * is not found again. With parkingSize 6 and "AA" at indexes 0 and 1, this yields one
         * horizontal vehicle of length 2 at row 0, column 0; a lone letter counts as vertical with
         * length 1.
         */
        public ArrayList<Vehicle> getVehiclesArray() {
            String desc = boardDescription;
            ArrayList<Vehicle> cars = new ArrayList<>();

            for (int i = 0; i < desc.length(); i++) {
                if (desc.charAt(i) != 'o' && desc.charAt(i) != 'x') {
                    int lign = i / CarsActivity.parkingSize;
                    int col = i % CarsActivity.parkingSize;
                    int length = 0;
                    char v = desc.charAt(i);
                    boolean isHorizontal = ((col+1 < CarsActivity.parkingSize) && desc.charAt(lign*CarsActivity.parkingSize + (col+1)) == v);

                    // consume the vehicle's cells so they are not counted again
                    if (isHorizontal) {
                        while (true) {
                            // This bound is checked against the whole string, not the row end.
                            if (lign * CarsActivity.parkingSize + col + length >= boardDescription.length()
                                    || desc.charAt(lign * CarsActivity.parkingSize + col + length) != v) {
                                break;
                            }
                            StringBuilder myNewDesc = new StringBuilder(desc);
                            myNewDesc.setCharAt(lign*CarsActivity.parkingSize + col+length, 'o');
                            desc = myNewDesc.toString();
                            length ++;
                        }
                    } else {
                        while (true) {
                            if ((lign + length)*CarsActivity.parkingSize + col >= boardDescription.length() ||
                                desc.charAt((lign + length)*CarsActivity.parkingSize + col ) != v) {
                                break;
                            }
                            StringBuilder myNewDesc = new StringBuilder(desc);
                            myNewDesc.setCharAt((lign + length)*CarsActivity.parkingSize + col, 'o');
                            desc = myNewDesc.toString();
                            length++;
                        }
                    }
                    Vehicle currVehicle = new Vehicle(lign, col, v, length, isHorizontal);
                    cars.add(currVehicle);
                }
            }

            return cars;
        }

        public char[][] getBitboard() {
            char[][] bitBoard = new char[CarsActivity.parkingSize][CarsActivity.parkingSize];
            for (int i = 0; i < boardDescription.length(); i++) {
                int lign = i / CarsActivity.parkingSize;
                int col = i % CarsActivity.parkingSize;
                bitBoard[lign][col] = boardDescription.charAt(i);
            }
            return  bitBoard;
        }

        /**
         * Each 'x' cell becomes a row and column position, using the same index split as
         * getBitboard.
         */
        public ArrayList<Position> getFixObstacle() {
            ArrayList<Position> fixedObstacles = new ArrayList<>();
            for (int i = 0; i < boardDescription.length(); i++) {
               if(boardDescription.charAt(i) == 'x') {
                   fixedObstacles.add(new Position(i/CarsActivity.parkingSize, i%CarsActivity.parkingSize));
               }
            }
            return  fixedObstacles;
        }
    }
}
