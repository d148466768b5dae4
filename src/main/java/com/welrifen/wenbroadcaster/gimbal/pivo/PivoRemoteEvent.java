/*
 * Carries one integer event type, set in the constructor and read through getType.
 */
package com.welrifen.wenbroadcaster.gimbal.pivo;

public class PivoRemoteEvent {
    int type;

    public PivoRemoteEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
