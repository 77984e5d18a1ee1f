package com.teltano.games.legacy.games.walker.models;

import android.util.Log;

import java.util.ArrayList;

/**
 * Square board of dimension x dimension tiles, indexed content[x][y]. The path starts at x = 0, y
 * = start and must step out at x = dimension, y = end.
 */
public class Board {
    private Tile [][] content;
    private int dimension, length;
    private Tile [] propositions;
    private int start;
    private int end;
    private ArrayList<Cell> aSolution;
    private ArrayList<Cell> playersSolution;


    public int getEnd() {
        return end;
    }

    public int getLength() {
        return length;
    }

    public Tile[][] getContent() {
        return content;
    }

    public Tile[] getPropositions() {
        return propositions;
    }

    public int getStart() {
        return start;
    }

    public int getDimension() {
        return dimension;
    }

    public ArrayList<Cell> getaSolution() {
        return aSolution;
    }

    /**
     * Constructor to build a board
     * @param dimension the dimension of the grid, that equals the number of columns (and the number of rows)
     * @param length the number of tiles to write in, these will have to establish a connection between the left side and the right one (start and end)
     * @param start the place of the 'departure'
     * @param end the place on the right where you want to arrive
     * @param propositions the list of propositions that need to be placed by the player
     */
    Board (int dimension, int length, int start, int end,Tile[] propositions, ArrayList<Cell> aSolution){
        this.dimension = dimension;
        this.length = length;
        this.propositions = propositions;
        content = new Tile[dimension][dimension];
        this.start = start;
        this.end = end;
        this.aSolution = aSolution;
        playersSolution = new ArrayList<>();
    }

    /**
     * Parses "propositions-solution[-gridState-hints]", with sections split on '-'. For example,
     * "NE,EW-0;1,1;1" gives two propositions and the solution (0,1),(1,1), so length is 2 and
     * start and end are both 1. When a grid section is present, a hints section must follow it.
     */
    public Board(String boardLog, int dimension){
        this.dimension = dimension;
        String [] parts = boardLog.split("-");

        // We get the propositions part and translate it into an array
        String [] props = parts[0].split(",");
        propositions = new Tile[props.length];
        for (int i = 0; i < props.length; i++) {
            Tile currentTile = Tile.getTile(props[i]);
            propositions[i] = currentTile;
        }
        // We get the solution part and translate it into an array
        String [] sols = parts[1].split(",");
        aSolution = new ArrayList<>();
        for (String sol : sols) {
            String[] coord = sol.split(";");
            // A malformed coordinate throws NumberFormatException.
            aSolution.add(new Cell(Integer.parseInt(coord[0]), Integer.parseInt(coord[1])));
        }
        // We deduce the length from the solution
        length = aSolution.size();
        // We deduce the start and the end from the same solution
        start = aSolution.get(0).y;
        end = aSolution.get(aSolution.size() - 1).y;

        // We create the content and place, if possible, the statements already placed on the board
        content = new Tile[dimension][dimension];
        if(parts.length>2) {

            String[] gridState = parts[2].split(",");
            for (int i = 0; i < gridState.length; i++) {
                // Cells are read in the order toStringWithCurrentState writes them. With dimension
                // 3, entry 4 lands at [1][1]. A shorter list leaves the remaining cells null.
                content[i / dimension][i % dimension] = Tile.getTile(gridState[i]);
            }
            // We first check that the clues exist
            String[] hints = parts[3].split(",");
            if (!hints[0].equals("NOHINT")) {
                // Then we locate them
                for (String hint : hints) {
                    int idx = Integer.parseInt(hint);
                    Cell h = aSolution.get(idx);
                    // The hint is an index into aSolution. The grid section must hold a tile at
                    // that cell, or this dereferences null.
                    content[h.x][h.y].setFixed(true);
                }
            }
        }
        playersSolution = new ArrayList<>();
    }

    /**
     * Puts a tile at a specified place
     * @param row the row to put the statement at
     * @param column the column to put the statement at
     * @param tile the statement put here
     * @return false if the place was not free
     */
    public boolean place(int row, int column, Tile tile) {
        // An occupied cell is never overwritten, whatever tile it holds.
        if(content[row][column] != null)
            return false; // the place of the card was already taken
        content[row][column] = tile;
        return true;
    }

    /**
     * Puts a tile from a proposition
     * @param row the index of the row where to place the tile
     * @param column the index of the column where to place the tile
     * @param propIndex the index of the tile in the array of propositions
     * @return false if anything goes wrong
     */
    public boolean put(int row, int column, int propIndex) {
        Tile t = propositions[propIndex];
        if(t == null)
            return false; // there was no more tile to place
        if(place(row,column, t)) {
            // The emptied slot is what remove later refills, so the propositions array keeps its
            // length.
            propositions[propIndex] = null;
            return true;
        }
        return false; // if the placing failed, the proposition is kept

    }

    /**
     * Removes a tile from a specific location, and place it into the propositions array
     * @param row the index of the row
     * @param column the index of the column
     * @return false if anything goes wrong
     */

    public boolean remove(int row, int column){
        if(content[row][column] == null) return false;
        int i=0;
        while(i<propositions.length && propositions[i]!=null)i++;
        if(i==propositions.length)
            return false;
        propositions[i] = content[row][column];
        content[row][column] = null;
        return true;
    }
    /**
     * Move a tile from a position to a new position on the grid
     * @param prevRow the index of the row where to find the tile
     * @param prevColumn the index of the column where to find the tile
     * @param newRow the index of the row where to place the tile
     * @param newColumn the index of the column where to place the tile
     * @return false if anything goes wrong
     */
    public boolean move(int prevRow, int prevColumn, int newRow, int newColumn) {
        Tile t = content[prevRow][prevColumn];
        // Unlike changeTilesOnBoard, a move requires a tile at the source and an empty target.
        if(t == null || content[newRow][newColumn] != null)
            return false; // the move did not work
        content[newRow][newColumn] = t;
        content[prevRow][prevColumn] = null;
        return true;

    }

    /**
     * Swaps two cells unconditionally. Either cell may be null, so this also moves a tile onto an
     * empty cell.
     */
    public void changeTilesOnBoard(int prevRow, int prevColumn, int newRow, int newColumn){
        Tile t = content[prevRow][prevColumn];
        content[prevRow][prevColumn] = content[newRow][newColumn];
        content[newRow][newColumn] = t;
    }


    /**
     * Checks if there is a found solution from the start to the finish
     * @return boolean value
     */
    public boolean isSolved(){
        int dir, x, y;

        // dir holds the side through which the current cell is entered. Starting from WEST means
        // the first tile must open toward the west edge.
        dir = Direction.WEST;
        y=start;
        x=0;
        playersSolution = new ArrayList<>();

        // The loop ends only at the exit cell or at one of the three failure checks, and each
        // failure clears playersSolution.
        while(true){
            if(x == dimension && y==end)
                break;
            if(x<0 || y<0 || y>=dimension || x>=dimension) {
                // Si on sort du tableau avant la fin, la solution n'est pas trouvée.
                playersSolution = new ArrayList<>();
                return false;
            }

            if(content[x][y] == null) {
                // Si on rencontre une case vide avant la fin, la solution n'est pas trouvée.
                playersSolution = new ArrayList<>();
                return false;
            }
            // A tile is passable only if one of its openings faces the entry side. The other
            // opening is the exit, and its opposite becomes the entry side of the next cell.
            if(content[x][y].getDir1() != dir && content[x][y].getDir2() != dir) {
                // Si la trace ne peut pas tourner dans cette case, la solution n'est pas trouvée.
                playersSolution = new ArrayList<>();
                return false;
            }
            else {
                playersSolution.add(new Cell(x,y));
                if (content[x][y].getDir1() == dir) dir = Direction.opposite(content[x][y].getDir2());
                else dir = Direction.opposite(content[x][y].getDir1());
            }

            // Step to the next cell according to the raw direction value
            switch (dir){
                case 0:
                    y++;
                    break;
                case 1:
                    x--;
                    break;
                case 2:
                    y--;
                    break;
                case 3:
                    x++;
                    break;
            }
        }
        // Si l'on arrive à ce stade, la solution est trouvée, le tableau contient les cases par lequelles le joueur est passé pour arriver à cette solution
        if(playersSolution.size()==length) return true; // Si il a choisi un chemin parmi les cases attendues, le joeur gagne
        else {
            playersSolution = new ArrayList<>();
            return false; // Sinon il ne gagne pas, par exemple si il a trouvé un autre chemin "passant par les mêmes points"
        }

    }

    /**
     * Checks if the board contains a tile that isn't a clue
     * @return a boolean value, true if it contains a non-clue tile
     */

    public boolean containsTileExceptHint(){
        // Fixed hint tiles are ignored, so a board holding only hints counts as empty.
        for(int i=0; i<dimension; i++){
            for(int j=0; j<dimension; j++){
                if(content[i][j]!=null && !content[i][j].isFixed()){
                    Log.d("containsTileExceptHint", "" + new Cell(i,j));
                    return true;
                }
            }
        }
        Log.d("containsTileExceptHint", "NULL");
        return false;
    }

    /**
     * Returns the correct tile to place in the solution
     * @param index index of the tile in the array aSolution
     * @return the hint
     */

    public Tile getHint(int index){
        Cell precedent, actuelle, next;
        // Virtual neighbours at x = -1 and x = dimension stand in for the entry and exit edges.
        // This makes the first and last tiles open toward the borders.
        if(index > 0)precedent = aSolution.get(index-1);
        else precedent = new Cell(-1, aSolution.get(0).y);
        actuelle = aSolution.get(index);
        if(index<aSolution.size()-1)next = aSolution.get(index+1);
        else next = new Cell(dimension,aSolution.get(aSolution.size()-1).y);

        // Same x on both sides gives NORTH/SOUTH and same y gives EAST/WEST. Each turn case
        // accepts both travel directions through the corner.
        if(precedent.x == next.x) return new Tile(Direction.NORTH, Direction.SOUTH, false);
        else if(precedent.y == next.y) return new Tile(Direction.EAST, Direction.WEST, false);
        else if((actuelle.y - precedent.y == 1 && next.x - actuelle.x == 1) ||
                (precedent.x - actuelle.x == 1 && actuelle.y - next.y == 1)) return new Tile(Direction.NORTH, Direction.EAST, false);
        else if((actuelle.x - precedent.x == 1 && actuelle.y - next.y == 1) ||
                (actuelle.y - precedent.y == 1 && actuelle.x - next.x == 1)) return new Tile(Direction.NORTH, Direction.WEST, false);
        else if((precedent.x - actuelle.x == 1 && next.y - actuelle.y == 1) ||
                (precedent.y - actuelle.y == 1 && next.x - actuelle.x == 1)) return new Tile(Direction.EAST, Direction.SOUTH, false);
        else return new Tile(Direction.SOUTH, Direction.WEST, false);

    }

    /**
     * Logs the board in its final state to verify its elaboration
     */

    public void log(){
        String ligne;
        // Each log line holds one y value across all x.
        for(int y=0; y<dimension; y++){
            ligne = "";
            for(int x=0; x<dimension; x++){
                if(content[x][y]==null)ligne += "NULL, ";
                else ligne += content[x][y] + "   , ";
            }
            Log.d("Grid, line " + y, ligne);
        }

        for(Tile card : propositions){
            if(card==null) Log.d("Proposition", "NULL");
            else Log.d("Proposition", card+"");
        }
    }

    // Writes the propositions and the solution of the board in string format
    @Override
    public String toString(){
        String chaine = "";
        // Empty slots are written as Tile.EMPTY_TILE, which Tile.getTile reads back as null, so
        // the string round-trips through Board(String, int).
        for (Tile prop : propositions) chaine += (prop==null ? Tile.EMPTY_TILE : prop)+",";
        chaine = startNewSubstring(chaine); // Plus besoin de la virgule à la fin
        for(Cell cell : aSolution)chaine += cell.x+";"+ cell.y+",";
        if(chaine.charAt(chaine.length()-1) == ',') chaine = chaine.substring(0,chaine.length()-1);
        return chaine;
    }

    // Finishes writing up the board with its current state and hints

    public String toStringWithCurrentState(){
        // Appends "-gridState-hints" to toString(), in the layout Board(String, int) parses.
        String chaine = toString();
        chaine = startNewSubstring(chaine);
        for(int i=0; i<dimension; i++){
            for(int j=0; j<dimension; j++){
                chaine += (content[i][j]==null ?  Tile.EMPTY_TILE : content[i][j])+",";
            }
        }
        chaine = startNewSubstring(chaine);
        for(int i=0; i<aSolution.size(); i++){
            Cell cell = aSolution.get(i);
            // A hint is stored as its index in aSolution, not as coordinates, and only for fixed
            // tiles on solution cells.
            if(content[cell.x][cell.y]!=null && content[cell.x][cell.y].isFixed()) chaine += i + ",";
        }
        if(chaine.charAt(chaine.length()-1) == ',')
            chaine = chaine.substring(0,chaine.length()-1);
        // With no fixed tile on the path the string ends in '-'. NOHINT keeps the hints section
        // non-empty for the parser.
        if(chaine.charAt(chaine.length()-1) == '-') chaine += "NOHINT";
        return chaine;
    }

    // Drops a trailing comma and appends the section separator
    private String startNewSubstring(String chaine){
        // chaine must be non-empty, because charAt(length - 1) throws on an empty string.
        if(chaine.charAt(chaine.length()-1) == ',') chaine = chaine.substring(0,chaine.length()-1);
        return chaine+"-";
    }

}
