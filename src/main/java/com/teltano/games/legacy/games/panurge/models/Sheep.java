/*
 * Models one sheep as a circle of fixed radius that moves in a straight line at constant speed and
 * mirrors its heading off the edges of its region. The heading is in radians with 0 pointing east;
 * sin is added to y, so headings between 0 and π move toward larger y. Callers build a sheep
 * through Builder, assign a region with setRegion before the first update, then call update with
 * increasing timestamps. isCircleOverlapping and adjustForCollision handle contact between two
 * sheep.
 */
package com.teltano.games.legacy.games.panurge.models;

import com.teltano.games.legacy.games.panurge.Shape2d;

public class Sheep extends Shape2d {

    private final float mPixelsPerSecond;
    private long mLastUpdate;

    private float mX;
    private float mY;
    private double mAngle; // 0 = East
    /**
     * Bounds used by update; null until setRegion is called, so update must not run before it.
     */
    private Shape2d mRegion;
    private final float mRadiusPixels;

    private Sheep(long lastUpdate, float pixelsPerSecond, float x, float y, double angle, float radiusPixels) {
        this.mLastUpdate = lastUpdate;
        this.mPixelsPerSecond = pixelsPerSecond;
        this.mX = x;
        this.mY = y;
        this.mAngle = angle;
        this.mRadiusPixels = radiusPixels;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    @Override
    public float getLeft() {
        return mX - mRadiusPixels;
    }

    @Override
    public float getRight() {
        return mX + mRadiusPixels;
    }

    @Override
    public float getTop() {
        return mY - mRadiusPixels;
    }

    @Override
    public float getBottom() {
        return mY + mRadiusPixels;
    }

    public float getRadiusPixels() {
        return mRadiusPixels;
    }

    public double getAngle() {
        return mAngle;
    }

    public Shape2d getRegion() {
        return mRegion;
    }

    /**
     * Moves the centre back onto the region's edge and mirrors the heading for each axis it was
     * outside, at most one x and one y bounce. Unlike update, it clamps to the edge itself, not
     * one radius inside it.
     */
    public void setRegion(Shape2d region) {
        // set the region of the sheep within it can move
        if(mX < region.getLeft()){
            mX = region.getLeft();
            bounceOffLeft();
        } else if (mX > region.getRight()){
            mX = region.getRight();
            bounceOffRight();
        }
        if(mY < region.getTop()) {
            mY = region.getTop();
            bounceOffTop();
        } else if (mY > region.getBottom()){
            mY = region.getBottom();
            bounceOffBottom();
        }

        mRegion = region;
    }

    /**
     * Resets the time base so the next update does not move the sheep for time that passed before
     * now.
     */
    public void setNow(long now) {
        mLastUpdate = now;
    }

    /**
     * Uses this sheep's radius for both circles, so equal radii are assumed. With radius 10,
     * centres 15 apart give 225 < 400 and count as overlapping, unless the pair is moving apart.
     */
    public boolean isCircleOverlapping(Sheep sheep)
    {
        float dy = sheep.mY - this.mY;
        float dx = sheep.mX - this.mX;
        // if distance (using pyth) between the 2 centers < sum of 2 radius
        return (dy * dy + dx * dx < mRadiusPixels * 2 * (mRadiusPixels * 2)) && movingAwayFromEachother(this, sheep) == false;
    }

    private boolean movingAwayFromEachother(Sheep sheep, Sheep sheep2)
    {
        // angle1 points from the first sheep to the second and angle2 the reverse. Each cosine is
        // positive when that sheep heads toward the other, so a negative sum means they separate;
        // both heading straight away gives -2.
        double angle1 = Math.atan2(sheep2.mY - sheep.mY, sheep2.mX - sheep.mX);
        double angle2 = Math.atan2(sheep.mY - sheep2.mY, sheep.mX - sheep2.mX);
        double prod1 = Math.cos(sheep.mAngle - angle1);
        double prod2 = Math.cos(sheep2.mAngle - angle2);
        // If we are not moving at each other, then ignore
        return (prod1 + prod2 < .0);
    }

    public void update(long now) {
        // Time that does not advance is ignored, so a repeated or older timestamp neither moves
        // nor bounces the sheep.
        if(now <= mLastUpdate) return;

        // Walls are checked in an else-if chain, so at most one bounce happens per call, and the
        // centre is kept one radius inside the region.
        if (mX <= mRegion.getLeft() + mRadiusPixels) {
            mX = mRegion.getLeft() + mRadiusPixels;
            bounceOffLeft();
        } else if (mY <= mRegion.getTop() + mRadiusPixels) {
            mY = mRegion.getTop() + mRadiusPixels;
            bounceOffTop();
        } else if (mX >= mRegion.getRight() - mRadiusPixels) {
            mX = mRegion.getRight() - mRadiusPixels;
            bounceOffRight();
        } else if (mY >= mRegion.getBottom() - mRadiusPixels) {
            mY = mRegion.getBottom() - mRadiusPixels;
            bounceOffBottom();
        }

        // Distance is elapsed milliseconds times speed divided by 1000; for example, 500 ms at 45
        // px/s moves 22.5 px along the heading.
        float pixelChange = ((now - mLastUpdate) * mPixelsPerSecond) / 1000;
        mX += pixelChange * Math.cos(mAngle);
        mY += pixelChange * Math.sin(mAngle);

        mLastUpdate = now;
    }

    /**
     * Each bounce is a mirror, modulo 2π: horizontal walls map θ to -θ and vertical walls map θ to
     * π - θ. The branches only pick which equivalent value is stored, so the angle can leave
     * 0..2π; here π/4 becomes -π/4.
     */
    private void bounceOffBottom() {
        if (mAngle < Math.PI / 2) {
            // southeasterly case
            mAngle = -mAngle;
        } else {
            // southwesterly case
            mAngle += 2 * (Math.PI - mAngle);
        }
    }

    /**
     * Either branch yields π - θ up to a multiple of 2π; for example, -π/4 becomes 5π/4.
     */
    private void bounceOffRight() {
        if (mAngle > Math.PI * 3 / 2) {
            // northeasterly case
            mAngle -= 2 * (mAngle - Math.PI * 3 / 2);
        } else {
            // southeasterly case
            mAngle += 2 * (Math.PI / 2 - mAngle);
        }
    }

    /**
     * Either branch yields 2π - θ; for example, 5π/4, heading toward smaller y and x, becomes
     * 3π/4.
     */
    private void bounceOffTop() {
        if (mAngle < Math.PI * 3 / 2) {
            // northwesterly case
            mAngle -= 2 * (mAngle - Math.PI);
        } else {
            // northeasterly case
            mAngle += 2 * (2 * Math.PI - mAngle) - Math.PI * 2;
        }
    }

    /**
     * Either branch yields π - θ up to a multiple of 2π; for example, 3π/4 becomes π/4.
     */
    private void bounceOffLeft() {
        if (mAngle < Math.PI) {
            // northwesterly case
            mAngle -= 2 * (mAngle - Math.PI / 2);
        } else {
            // southwesterly case
            mAngle += 2 * (3 * Math.PI / 2 - mAngle);
        }
    }

    // Elastic collision between two sheep of equal mass and speed
    public static void adjustForCollision(Sheep sheep1, Sheep sheep2) {
        // angle1 is the line of centres from sheep1 to sheep2. Each heading is taken relative to
        // its own line, keeping its own perpendicular part (sin u) and taking the other's
        // along-line part, negated by -cos. atan2 keeps only direction because speed is fixed per
        // sheep. Head-on, u1 = u2 = 0 gives atan2(0, -1) = π, so both reverse.
        double angle1 = Math.atan2(sheep2.mY - sheep1.mY, sheep2.mX - sheep1.mX);
        double angle2 = Math.atan2(sheep1.mY - sheep2.mY, sheep1.mX - sheep2.mX);
        double initUAngle1 = sheep1.mAngle - angle1;
        double initUAngle2 = sheep2.mAngle - angle2;

        double initUAngle1Rev = Math.atan2(Math.sin(initUAngle1), -Math.cos(initUAngle2));
        double initUAngle2Rev = Math.atan2(Math.sin(initUAngle2), -Math.cos(initUAngle1));

        sheep1.mAngle = angle1 + initUAngle1Rev;
        sheep2.mAngle = angle2 + initUAngle2Rev;
    }

    @Override
    public String toString()
    {
        // The angle is printed in degrees.
        return String.format("Sheep(x=%f, y=%f, angle=%f)", mX, mY, Math.toDegrees(mAngle));
    }

    /**
     * The x seen at the previous isMovingLeft call, 0 before the first call.
     */
    private float previousX;

    /**
     * Compares with the x stored by its own previous call, then stores the current x, so the
     * answer depends on how often it is called; the first call compares with 0.
     */
    public boolean isMovingLeft() {
        boolean returnVal = this.getX() < previousX;
        previousX = this.getX();
        return returnVal;
    }

    public static class Builder {
        /**
         * -1 marks an unset field and create rejects it, which also rejects any real negative
         * coordinate or angle. Speed defaults to 45 px/s and is not checked.
         */
        private long mNow = -1;
        private float mPixelsPerSecond = 45;
        private float mX = -1;
        private float mY = -1;
        private double mAngle = -1;
        private float mRadiusPixels = -1;

        public Sheep create() {
            if (mNow < 0) throw new IllegalStateException("must set 'now'");

            if (mX < 0) throw new IllegalStateException("X must be set");
            if (mY < 0) throw new IllegalStateException("Y must be stet");

            // The angle must lie in 0..2π inclusive at creation, though bounces may later take it
            // outside that range.
            if (mAngle < 0) throw new IllegalStateException("angle must be set");
            if (mAngle > 2 * Math.PI) throw new IllegalStateException("angle must be less that 2Pi");

            if (mRadiusPixels <= 0) throw new IllegalStateException("radius must be set");

            return new Sheep(mNow, mPixelsPerSecond, mX, mY, mAngle, mRadiusPixels);
        }

        public Builder setNow(long now) {
            this.mNow = now;
            return this;
        }

        public Builder setPixelsPerSecond(float pixelsPerSecond) {
            this.mPixelsPerSecond = pixelsPerSecond;
            return this;
        }



        public Builder setX(float x) {
            this.mX = x;
            return this;
        }

        public Builder setY(float y) {
            this.mY = y;
            return this;
        }

        public Builder setAngle(double angle) {
            this.mAngle = angle;
            return this;
        }

        public Builder setRadiusPixels(float radiusPixels) {
            this.mRadiusPixels = radiusPixels;
            return this;
        }
    }
}
