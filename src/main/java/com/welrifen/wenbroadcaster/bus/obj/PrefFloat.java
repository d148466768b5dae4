package com.welrifen.wenbroadcaster.bus.obj;

/**
 * An id paired with a float value, the float counterpart of PrefInt.
 */
public class PrefFloat {
    String id;
    float value;

    public PrefFloat(String id, float value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public float getValue() {
        return value;
    }
}
