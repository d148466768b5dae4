/*
 * Pairs an image value and a text value, both ints, with a changed flag and a BaseFilterRender,
 * exposed through getters and setters.
 */
package com.welrifen.wenbroadcaster.bus.obj;

import com.welrifen.encoder.input.gl.render.filters.BaseFilterRender;

public class BusEffectItem {
    /**
     * Fields are package-private, so classes in bus.obj can also read and write them directly
     * without the accessors.
     */
    int resImg;
    int resText;
    boolean isChanged;

    BaseFilterRender bfr;

    /**
     * Leaves both ints at 0, isChanged false and bfr null until the setters fill them.
     */
    public BusEffectItem() {

    }

    public BusEffectItem(int resImg, int resText, boolean isChanged, BaseFilterRender bfr) {
        this.resImg = resImg;
        this.resText = resText;
        this.isChanged = isChanged;
        this.bfr = bfr;
    }

    public int getResImg() {
        return resImg;
    }

    public void setResImg(int resImg) {
        this.resImg = resImg;
    }

    public int getResText() {
        return resText;
    }

    public void setResText(int resText) {
        this.resText = resText;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    public BaseFilterRender getBfr() {
        return bfr;
    }

    public void setBfr(BaseFilterRender bfr) {
        this.bfr = bfr;
    }
}
