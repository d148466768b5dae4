package com.welrifen.vivcam.pair.obj;

/**
 * Where a paired camera listens: its IP, stream port, control port (the REST endpoint), PIN,
 * speed-test port and the port its RTP audio goes to.
 */
public class PairInfo {
    public String ip;
    public String sport;
    public String cport;
    public String pin;
    public String speedPort;
    public String rtp4a;

    public PairInfo() {

    }

    public PairInfo(String ip, String sport, String cport, String pin, String speedPort, String rtp4a) {
        this.ip = ip;
        this.sport = sport;
        this.cport = cport;
        this.pin = pin;
        this.speedPort = speedPort;
        this.rtp4a = rtp4a;
    }

    @Override
    public String toString() {
        return "PairInfo{" +
                "ip='" + ip + '\'' +
                ", sport='" + sport + '\'' +
                ", cport='" + cport + '\'' +
                ", pin='" + pin + '\'' +
                ", speedPort='" + speedPort + '\'' +
                ", rtp4a='" + rtp4a + '\'' +
                '}';
    }
}
