package com.welrifen.wenbroadcaster.protocol;

import com.google.gson.Gson;

/**
 * What the phone sends to the PC over UDP. toString() is the payload: this object as JSON, the
 * form the other side parses (as VPHandler parses P2SP).
 */
public class S2PP {
    public String no;

    public String name;
    public String pin;
    public String message;
    public String paid;
    public String recv_port;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
