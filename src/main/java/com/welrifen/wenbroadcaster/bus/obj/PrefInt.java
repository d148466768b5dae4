/*
 * Pairs a String id with an int value; setters return this so a pair can be built in one chained
 * expression, such as new PrefInt().setId(id).setValue(3).
 */
package com.welrifen.wenbroadcaster.bus.obj;

public class PrefInt {
    String id;
    int value;

    public PrefInt(){

    }

    public PrefInt(String id, int value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public PrefInt setId(String id) {
        this.id = id;
        return this;
    }

    public int getValue() {
        return value;
    }

    public PrefInt setValue(int value) {
        this.value = value;
        return this;
    }
}
