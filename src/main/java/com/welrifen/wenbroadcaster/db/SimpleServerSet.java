/*
 * A plain value holder, not a Realm model, for one set of stream settings: a name, video width,
 * height, bitrate and framerate, and audio bitrate and sample rate. Two methods build display
 * labels from the name, height and framerate.
 */
package com.welrifen.wenbroadcaster.db;

public class SimpleServerSet {
    private String name;
    private int vWidth;
    private int vHeight;
    private int vBitrate;
    private int framerate;

    private int aBitrate;
    private int samplerate;

    public SimpleServerSet(String name, int vWidth, int vHeight, int vBitrate, int framerate, int aBitrate, int samplerate) {
        this.name = name;
        this.vWidth = vWidth;
        this.vHeight = vHeight;
        this.vBitrate = vBitrate;
        this.framerate = framerate;
        this.aBitrate = aBitrate;
        this.samplerate = samplerate;
    }

    /**
     * Joins name and framerate with "@", so name "HD" and framerate 30 give "HD@30"; a null name
     * prints as "null@30".
     */
    public String getOutName() {
        return name + "@" + framerate;
    }

    /**
     * Because name is a String, the char literals are appended as text rather than summed as
     * numbers: name "HD", vHeight 720 and framerate 30 give "HD (720p@30)". vWidth and the
     * bitrates play no part.
     */
    public String getInName() {
        return name + ' ' + '(' + vHeight + "p@" + framerate + ')';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getvWidth() {
        return vWidth;
    }

    public void setvWidth(int vWidth) {
        this.vWidth = vWidth;
    }

    public int getvHeight() {
        return vHeight;
    }

    public void setvHeight(int vHeight) {
        this.vHeight = vHeight;
    }

    public int getvBitrate() {
        return vBitrate;
    }

    public void setvBitrate(int vBitrate) {
        this.vBitrate = vBitrate;
    }

    public int getFramerate() {
        return framerate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public int getaBitrate() {
        return aBitrate;
    }

    public void setaBitrate(int aBitrate) {
        this.aBitrate = aBitrate;
    }

    public int getSamplerate() {
        return samplerate;
    }

    public void setSamplerate(int samplerate) {
        this.samplerate = samplerate;
    }

    @Override
    public String toString() {
        return "SimpleServerSet{" +
                "name='" + name + '\'' +
                ", vWidth=" + vWidth +
                ", vHeight=" + vHeight +
                ", vBitrate=" + vBitrate +
                ", framerate=" + framerate +
                ", aBitrate=" + aBitrate +
                ", samplerate=" + samplerate +
                '}';
    }
}
