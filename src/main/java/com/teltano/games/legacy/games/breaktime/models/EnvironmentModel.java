/*
 * Holds one environment and the objects placed on it. Each object has a mnemonic, a position that
 * can change, and a fixed size and angle in radians. Both the environment and its objects build
 * their image Uri by parsing their mnemonic string, and hasObject finds objects by mnemonic.
 */
package com.teltano.games.legacy.games.breaktime.models;

import android.net.Uri;

import java.util.Objects;

import java.util.List;

public class EnvironmentModel {

    /**
     * Object placed on the environment; after construction only x and y can be changed, through
     * setX and setY.
     */
    public static class ObjectOnEnvironment {
        private final String mnemonic;
        private float x;
        private float y;
        private final int height;
        private final int width;
        private final double angleRad;

        public ObjectOnEnvironment(String mnemonic, float x, float y, int height, int width, double angleRad) {
            this.mnemonic = mnemonic;
            this.x = x;
            this.y = y;
            this.height = height;
            this.width = width;
            this.angleRad = angleRad;
        }

        /**
         * The mnemonic string itself is parsed with Uri.parse, so the mnemonic doubles as the
         * image location.
         */
        public Uri getImage() {
            return Uri.parse(this.mnemonic);
        }

        public String getMnemonic() { return this.mnemonic; }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public double getAngleRad() {
            return angleRad;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        /**
         * Equality here looks only at the mnemonic, compared null-tolerantly with Objects.equals;
         * position, size and angle are ignored.
         */
        public boolean equals(ObjectOnEnvironment objectOnEnvironment) {
            return Objects.equals(this.mnemonic, objectOnEnvironment.getMnemonic());
        }
    }

    private final String mnemonic;
    /**
     * The caller's list is stored directly and returned by getObjects, so changes made through
     * either reference are shared.
     */
    private final List<ObjectOnEnvironment> objects;

    public EnvironmentModel(String mnemonic, List<ObjectOnEnvironment> objects) {
        this.mnemonic = mnemonic;
        this.objects = objects;
    }

    public Uri getImage() {
        return Uri.parse(this.mnemonic);
    }

    public List<ObjectOnEnvironment> getObjects() {
        return this.objects;
    }

    public String getMnemonic() {
        return this.mnemonic;
    }

    /**
     * Linear scan that stops at the first object whose mnemonic equals the argument; an empty list
     * gives false.
     */
    public boolean hasObject(String mnemonic) {
        for (ObjectOnEnvironment o: this.objects) {
            if (o.getMnemonic().equals(mnemonic)) {
                return true;
            }
        }
        return false;
    }

}
