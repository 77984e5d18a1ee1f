package com.teltano.games.legacy.games.panurge.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The field of the Panurge game: the open regions with their sheep and their growing fences. A
 * fence that completes splits its region, and a part left without sheep is closed. A sheep that
 * touches a fence while it grows breaks it.
 */
public class SheepEngine {

    /** Events of the engine, told after each update. */
    public interface EngineListener {
        void onSheepHitsMovingLine(float x, float y);

        void onAreaChange();
    }

    /** Longest step of the simulation, so a sheep never jumps over a border. */
    private static final long MAX_STEP = 20;

    private final float minX;
    private final float maxX;
    private final float minY;
    private final float maxY;
    private final float sheepRadius;
    private final float sheepSpeed;
    private final float fenceSpeed;
    private final float fenceThickness;
    private final Random random = new Random();

    private List<Region> regions = new ArrayList<>();
    private EngineListener listener;
    private long lastUpdate;

    public SheepEngine(float minX, float maxX, float minY, float maxY, float sheepRadius, float sheepSpeed,
                       float fenceSpeed, float fenceThickness) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.sheepRadius = sheepRadius;
        this.sheepSpeed = sheepSpeed;
        this.fenceSpeed = fenceSpeed;
        this.fenceThickness = fenceThickness;
    }

    public void setListener(EngineListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the whole field again and puts nbSheep sheep at random places, heading in random
     * directions.
     */
    public void reset(long now, int nbSheep) {
        lastUpdate = now;
        Region field = new Region(minX, maxX, minY, maxY);
        for (int i = 0; i < nbSheep; i++) {
            float x = 0;
            float y = 0;
            // a few tries to avoid putting a sheep on another one
            for (int tries = 0; tries < 20; tries++) {
                x = minX + sheepRadius + random.nextFloat() * Math.max(1, (maxX - minX) - 2 * sheepRadius);
                y = minY + sheepRadius + random.nextFloat() * Math.max(1, (maxY - minY) - 2 * sheepRadius);
                if (isFree(field, x, y)) break;
            }
            Sheep sheep = new Sheep.Builder()
                    .setNow(now)
                    .setPixelsPerSecond(sheepSpeed)
                    .setX(x)
                    .setY(y)
                    .setAngle(random.nextDouble() * 2 * Math.PI)
                    .setRadiusPixels(sheepRadius)
                    .create();
            field.addSheep(sheep);
        }
        regions = new ArrayList<>();
        regions.add(field);
    }

    private boolean isFree(Region region, float x, float y) {
        for (Sheep other : region.getSheep()) {
            float dx = other.getX() - x;
            float dy = other.getY() - y;
            if (dx * dx + dy * dy < 4 * sheepRadius * sheepRadius) return false;
        }
        return true;
    }

    /**
     * Sets the clock of every moving thing without moving it (after a pause).
     */
    public void setNow(long now) {
        lastUpdate = now;
        for (Region region : regions) {
            for (Sheep sheep : region.getSheep()) sheep.setNow(now);
            if (region.getFence() != null) region.getFence().setNow(now);
        }
    }

    /**
     * The open region holding the point, or null.
     */
    public Region getRegionAt(float x, float y) {
        for (Region region : regions) {
            if (region.contains(x, y)) return region;
        }
        return null;
    }

    /**
     * Starts a fence at (x, y) in the region holding that point, unless a fence already grows
     * there.
     *
     * @return true when a fence was started
     */
    public boolean startFence(long now, float x, float y, boolean horizontal) {
        for (Region region : regions) {
            if (region.contains(x, y)) {
                if (region.getFence() != null) return false;
                region.setFence(new Fence(now, horizontal, x, y, region, fenceSpeed, fenceThickness));
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the sheep and the fences up to now, in short steps, then tells the listener what
     * happened.
     */
    public void update(long now) {
        if (now - lastUpdate > 1000) {
            // back from a long pause: nothing moves during the gap
            setNow(now - MAX_STEP);
        }
        boolean areaChanged = false;
        float[] hit = null;
        while (lastUpdate < now) {
            long step = Math.min(now, lastUpdate + MAX_STEP);
            List<Region> next = new ArrayList<>();
            for (Region region : regions) {
                List<Sheep> sheep = region.getSheep();
                for (Sheep oneSheep : sheep) oneSheep.update(step);
                for (int i = 0; i < sheep.size(); i++) {
                    for (int j = i + 1; j < sheep.size(); j++) {
                        if (sheep.get(i).isCircleOverlapping(sheep.get(j))) {
                            Sheep.adjustForCollision(sheep.get(i), sheep.get(j));
                        }
                    }
                }
                Fence fence = region.getFence();
                if (fence == null) {
                    next.add(region);
                    continue;
                }
                fence.update(step);
                Sheep touching = null;
                for (Sheep oneSheep : sheep) {
                    if (fence.isTouching(oneSheep)) {
                        touching = oneSheep;
                        break;
                    }
                }
                if (touching != null) {
                    region.setFence(null);
                    hit = new float[]{touching.getX(), touching.getY()};
                    next.add(region);
                } else if (fence.isComplete()) {
                    for (Region part : split(region, fence)) {
                        // a part without sheep is closed
                        if (!part.getSheep().isEmpty()) next.add(part);
                    }
                    areaChanged = true;
                } else {
                    next.add(region);
                }
            }
            regions = next;
            lastUpdate = step;
        }

        if (listener != null) {
            if (hit != null) listener.onSheepHitsMovingLine(hit[0], hit[1]);
            if (areaChanged) listener.onAreaChange();
        }
    }

    private List<Region> split(Region region, Fence fence) {
        Region first;
        Region second;
        float position = fence.getPosition();
        if (fence.isHorizontal()) {
            first = new Region(region.getLeft(), region.getRight(), region.getTop(), position);
            second = new Region(region.getLeft(), region.getRight(), position, region.getBottom());
        } else {
            first = new Region(region.getLeft(), position, region.getTop(), region.getBottom());
            second = new Region(position, region.getRight(), region.getTop(), region.getBottom());
        }
        for (Sheep sheep : region.getSheep()) {
            boolean inFirst = fence.isHorizontal() ? sheep.getY() < position : sheep.getX() < position;
            (inFirst ? first : second).addSheep(sheep);
        }
        List<Region> parts = new ArrayList<>();
        parts.add(first);
        parts.add(second);
        return parts;
    }

    /**
     * The closed share of the field, from 0 (all open) to 1.
     */
    public float getPercentageFilled() {
        float total = (maxX - minX) * (maxY - minY);
        if (total <= 0) return 0;
        float open = 0;
        for (Region region : regions) open += region.getArea();
        return 1 - open / total;
    }

    public List<Region> getRegions() {
        return Collections.unmodifiableList(regions);
    }

    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }
}
