package com.teltano.games.legacy.common.models;

/**
 * Maps a point of the screen (raw coordinates) to a cell of a drag-and-drop game: a column of the
 * answer slots (row IN_ANSWER), a column of the model grid (row IN_MODEL), or nothing (OUT_OF_ZONE
 * for both).
 */
public class UIPositioner {
    public static final int OUT_OF_ZONE = -1;
    public static final int IN_MODEL = -2;
    public static final int IN_ANSWER = -3;

    private final int nbModel;
    private final int nbAnswer;
    private final int modelCellWidth;
    private final int answerCellWidth;
    private final float ansMinX;
    private final float ansMaxX;
    private final float ansMinY;
    private final float ansMaxY;
    private final float modMinX;
    private final float modMaxX;
    private final float modMinY;
    private final float modMaxY;

    public UIPositioner(int nbModel, int nbAnswer, int modelCellWidth, int answerCellWidth,
                        float ansMinX, float ansMaxX, float ansMinY, float ansMaxY,
                        float modMinX, float modMaxX, float modMinY, float modMaxY) {
        this.nbModel = nbModel;
        this.nbAnswer = nbAnswer;
        this.modelCellWidth = Math.max(1, modelCellWidth);
        this.answerCellWidth = Math.max(1, answerCellWidth);
        this.ansMinX = ansMinX;
        this.ansMaxX = ansMaxX;
        this.ansMinY = ansMinY;
        this.ansMaxY = ansMaxY;
        this.modMinX = modMinX;
        this.modMaxX = modMaxX;
        this.modMinY = modMinY;
        this.modMaxY = modMaxY;
    }

    /**
     * @return {column, row}: row is IN_ANSWER or IN_MODEL with the column of the cell under the
     * point, or both are OUT_OF_ZONE
     */
    public int[] getColumnRow(float x, float y) {
        if (x >= ansMinX && x <= ansMaxX && y >= ansMinY && y <= ansMaxY && nbAnswer > 0) {
            int col = (int) ((x - ansMinX) / answerCellWidth);
            return new int[]{Math.max(0, Math.min(col, nbAnswer - 1)), IN_ANSWER};
        }
        if (x >= modMinX && x <= modMaxX && y >= modMinY && y <= modMaxY && nbModel > 0) {
            int col = (int) ((x - modMinX) / modelCellWidth);
            return new int[]{Math.max(0, Math.min(col, nbModel - 1)), IN_MODEL};
        }
        return new int[]{OUT_OF_ZONE, OUT_OF_ZONE};
    }
}
