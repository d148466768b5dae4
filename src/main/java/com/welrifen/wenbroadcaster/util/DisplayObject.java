/*
 * Holds a display mode's name, width, height and bitrate, with setters that return this so values
 * can be chained. Equality and hashing use only width and height.
 */
package com.welrifen.wenbroadcaster.util;

public class DisplayObject {

    private String name;
    private int width;
    private int height;
    private int bitrate;

    public String getName() {
        return name;
    }

    public DisplayObject setName(String name) {
        this.name = name;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public DisplayObject setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public DisplayObject setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getBitrate() {
        return bitrate;
    }

    public DisplayObject setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    /**
     * name and bitrate are ignored, so two objects with the same resolution but different bitrates
     * are equal and collapse to one entry in a set or as a map key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DisplayObject that = (DisplayObject) o;

        if (width != that.width) return false;
        if (height != that.height) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the two dimensions, e.g. 1280x720 gives 31 * 1280 + 720 =
        // 40400.
        int result = width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return "DisplayObject{" +
                "name='" + name + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", bitrate=" + bitrate +
                '}';
    }
}
