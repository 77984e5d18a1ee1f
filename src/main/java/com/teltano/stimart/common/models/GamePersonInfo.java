package com.teltano.stimart.common.models;

/**
 * One row of the game person info table: what a person keeps for a game and a level. A saved game
 * has both info1 (description of the game) and info2 (elapsed time) set.
 */
public class GamePersonInfo {
    private int id;
    private int personId;
    private int gameNumber;
    private int level;
    private String info1;
    private String info2;
    private String gameMode;

    public GamePersonInfo(int id, int personId, int gameNumber, int level, String info1, String info2, String gameMode) {
        this.id = id;
        this.personId = personId;
        this.gameNumber = gameNumber;
        this.level = level;
        this.info1 = info1;
        this.info2 = info2;
        this.gameMode = gameMode;
    }

    public int getId() {
        return id;
    }

    public int getPersonId() {
        return personId;
    }

    public int getGameNumber() {
        return gameNumber;
    }

    public int getLevel() {
        return level;
    }

    public String getInfo1() {
        return info1;
    }

    public String getInfo2() {
        return info2;
    }

    public String getGameMode() {
        return gameMode;
    }

    @Override
    public String toString() {
        return "GamePersonInfo{id=" + id + ", personId=" + personId + ", game=" + gameNumber + ", level=" + level
                + ", mode=" + gameMode + ", info1=" + info1 + ", info2=" + info2 + "}";
    }
}
