package com.teltano.games.legacy.games.panurge.models;

import com.teltano.games.legacy.games.panurge.Shape2d;

import java.util.ArrayList;
import java.util.List;

/**
 * A rectangle of the field still open to the sheep: the sheep bounce inside it, and at most one fence
 * grows in it at a time. A completed fence splits it in two.
 */
public class Region extends Shape2d {
    private final float left;
    private final float right;
    private final float top;
    private final float bottom;
    private final List<Sheep> sheep = new ArrayList<>();
    private Fence fence;

    public Region(float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public float getLeft() {
        return left;
    }

    @Override
    public float getRight() {
        return right;
    }

    @Override
    public float getTop() {
        return top;
    }

    @Override
    public float getBottom() {
        return bottom;
    }

    public List<Sheep> getSheep() {
        return sheep;
    }

    public void addSheep(Sheep oneSheep) {
        sheep.add(oneSheep);
        oneSheep.setRegion(this);
    }

    public Fence getFence() {
        return fence;
    }

    public void setFence(Fence fence) {
        this.fence = fence;
    }
}
