/*
 * Models a path tile that joins two of the four directions. A tile is built either from a
 * direction pair or from a two-letter code such as "NE", and toString prints that code back.
 * getTile turns the EMPTY_TILE token into null, which Board treats as an empty cell or a used
 * proposition. The fixed flag marks hint tiles that Board sets from its hint list. Equality treats
 * the two directions as an unordered pair.
 */
package com.teltano.games.legacy.games.walker.models;

public class Tile {
    private int dir1;
    private int dir2;
    private boolean fixed;
    public static String EMPTY_TILE = " ";


    int getDir1() { return dir1; }
    int getDir2() { return dir2; }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public Tile(int dir1, int dir2, boolean fixed) {
        this.dir1 = dir1;
        this.dir2 = dir2;
        this.fixed = fixed;
    }

    /**
     * Any code outside the six listed cases leaves both directions at the int default of 0 and
     * fixed at false.
     */
    private Tile(String type) {
        switch (type){
            case "NE" :
                this.dir1 = Direction.NORTH;
                this.dir2 = Direction.EAST;
                break;
            case "NW" :
                this.dir1 = Direction.NORTH;
                this.dir2 = Direction.WEST;
                break;
            case "SE" :
                this.dir1 = Direction.SOUTH;
                this.dir2 = Direction.EAST;
                break;
            case "SW" :
                this.dir1 = Direction.SOUTH;
                this.dir2 = Direction.WEST;
                break;
            case "NS" :
                this.dir1 = Direction.NORTH;
                this.dir2 = Direction.SOUTH;
                break;
            case "EW" :
                this.dir1 = Direction.EAST;
                this.dir2 = Direction.WEST;
                break;
        }
    }

    static Tile getTile(String tile){
        if(tile.equals(EMPTY_TILE))return null;
        else return new Tile(tile);
    }

    @Override
    public String toString(){
        // Checks each pair in both orders, so a Tile built as (EAST, NORTH) still prints "NE"; any
        // pair that matches none of the first five checks falls through to "SW".
        if((dir1 == Direction.NORTH && dir2 == Direction.EAST) || (dir2 == Direction.NORTH && dir1 == Direction.EAST)) return "NE";
        else if((dir1 == Direction.NORTH && dir2 == Direction.SOUTH) || (dir2 == Direction.NORTH && dir1 == Direction.SOUTH)) return "NS";
        else if((dir1 == Direction.NORTH && dir2 == Direction.WEST) || (dir2 == Direction.NORTH && dir1 == Direction.WEST)) return "NW";
        else if((dir1 == Direction.EAST && dir2 == Direction.SOUTH) || (dir2 == Direction.EAST && dir1 == Direction.SOUTH)) return "SE";
        else if((dir1 == Direction.EAST && dir2 == Direction.WEST) || (dir2 == Direction.EAST && dir1 == Direction.WEST)) return "EW";
        else return "SW";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tile tile = (Tile) o;
        // equals also needs the same fixed flag, while equalsIgnoringFixed compares only the
        // unordered direction pair.
        if(this.fixed != tile.fixed) return false;
        else return equalsIgnoringFixed(o);
    }

    public boolean equalsIgnoringFixed(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tile tile = (Tile) o;
        return (dir1 == tile.dir1 && dir2 == tile.dir2 || (dir1 == tile.dir2 && dir2 == tile.dir1));
    }

    @Override
    public int hashCode() {
        // Independent of the order of the two directions, as equals is
        int result = Math.min(dir1, dir2);
        result = 31 * result + Math.max(dir1, dir2);
        // Adding fixed keeps tiles that are equal under equals hashing alike; two tiles equal only
        // under equalsIgnoringFixed may still hash differently.
        result = 31 * result + (fixed ? 1 : 0);
        return result;
    }
}
