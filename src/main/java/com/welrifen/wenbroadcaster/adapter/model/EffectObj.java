/*
 * Describes one selectable effect as a name, an int type and an int uri, with fluent setters that
 * return the same object so calls can be chained.
 */
package com.welrifen.wenbroadcaster.adapter.model;

public class EffectObj {
    /**
     * The int constants from 0 to 6 are values for type; nothing in this class checks that type
     * holds one of them.
     */
    public static final int CLEAR = 0;
    public static final int BEAUTY = 1;
    public static final int GREYSCALE = 2;
    public static final int SEPIA = 3;
    public static final int NEGATIVE = 4;
    public static final int RAINBOW = 5;
    public static final int CARTOON = 6;

    private String name;
    private int type;
    private int uri;

    public int getUri() {
        return uri;
    }

    public EffectObj setUri(int uri) {
        this.uri = uri;
        return this;
    }

    public String getName() {
        return name;
    }

    public EffectObj setName(String name) {
        this.name = name;
        return this;
    }

    public int getType() {

        return type;
    }

    public EffectObj setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return "EffectObj{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", uri=" + uri +
                '}';
    }
}
