/*
 * Plain message object that VPHandler fills through Gson from decrypted JSON, so field names must
 * match the JSON keys. Every value, including recv_port, is kept as a string.
 */
package com.welrifen.wenbroadcaster.protocol;

public class P2SP {
    public String no;

    public String name;
    public String message;
    public String recv_port;

    public String pin;
    public String url;

    @Override
    public String toString() {
        return "P2SP{" +
                "no='" + no + '\'' +
                ", name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", recv_port='" + recv_port + '\'' +
                ", pin='" + pin + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
